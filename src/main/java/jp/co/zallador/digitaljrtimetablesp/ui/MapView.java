/*
 * Shows a large map image as a view that can be panned and pinch-zoomed. It draws a downsampled
 * copy of the whole image first, then sharper 256-pixel tiles decoded on demand for the visible
 * area. The load methods reset the view state and decode the low-resolution copy on the calling
 * thread. After a 100 ms delay they hand tile loading to a fixed thread pool. Pans, zooms and
 * resizes rebuild the matrix from currentScale and offsetX/offsetY and ask the pool for tiles
 * newly in view. Background tasks compare their file name and lock Runnable with the current ones
 * and stop once a newer load or update replaces them. An optional blinking red outline and a popup
 * window follow a map spot as the map moves.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;
import jp.co.zallador.digitaljrtimetablesp.utils.BitmapUtils;

/**
 * View element with zooming/panning functionality like google maps.
 */
public class MapView extends View
{
	
	/**
	 * Path of the current map, relative to the app's files directory. Background tasks compare
	 * their own copy with it by reference and stop when a later load has assigned a new String.
	 */
	private String fileName;

	private Context context;
	
	/**
	 * Edge length of each tile in full-resolution pixels. For example, a 1000x600 image gives
	 * ceil(1000/256)=4 columns by ceil(600/256)=3 rows.
	 */
	public static final int REGION_SIZE = 256;

	//ズームインの規定値
	//緑地図より詳細が見れない場合にはこれを見直す
	public float maxZoomIn = 4f;
    /**
     * Lower bound on currentScale, applied by clamp in pinch zoom and in setCurrentScale.
     * createInitScale does not apply it.
     */
    public float minZoomOut = 0.7f;
	/**
	 * Screen pixels per full-resolution map pixel. The matrix, the tile range and every
	 * map-to-screen conversion use it.
	 */
	private float currentScale = 1;
	
	/**
	 * View position of the image's top-left corner, in view pixels. A map point p is drawn at
	 * p*currentScale+offset.
	 */
	private float offsetX = 0, offsetY = 0;

	/**
	 * Grid size set by loadRegions. The draw and recycle loops walk exactly this many columns and
	 * rows.
	 */
	private int region_w_count = 0, region_h_count = 0;
	/**
	 * Thumbnail of the whole map, rebuilt by loadImage(String, float) from the half-size copy.
	 */
	private Bitmap miniBitmap;
	
	/**
	 * Called after a confirmed single tap, once the touched screen and map coordinates have been
	 * stored.
	 */
	public static interface OnSingleTapListener
	{

		public void onClick();
	}
	
	
	/**
	 * Notified of ACTION_DOWN and ACTION_UP events that reach the gesture detectors in
	 * onTouchEvent.
	 */
	public static interface OnActionListener
	{
		
		public void onActionStart();

		public void onActionEnd();
	}
	
	/**
	 * One tile of the source image: its bounds in full-resolution pixels and its decoded bitmap.
	 * The bitmap stays null until updateRegions decodes it. The last column and row are cut at the
	 * image edge.
	 */
	class Region
	{
		
		public int left, top, right, bottom;
		
		public Bitmap bitmap;

		public Region(Bitmap bitmap, int left, int top, int right, int bottom)
		{
			this.bitmap = bitmap;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		/**
		 * Frees the pixel memory unless it is already freed; the bitmap field itself stays set.
		 */
		public void recycle()
		{
			if (this.bitmap != null && this.bitmap.isRecycled() == false)
			{
				this.bitmap.recycle();
			}
		}
	}

	/**
	 * Last scroll delta reported by onScroll. onFling uses its sign together with mFixTransX to
	 * tell which edge the user pushed past.
	 */
	private float mDistanceX;
	
	private float mDistanceY;
	
	/**
	 * Map coordinates of the last confirmed single tap, in full-resolution pixels.
	 */
	private PointF touchPosOnMap;

	// onDrawで使う変数

	private boolean centerFlg;
	
	/**
	 * onDraw paints nothing until a load call or a tile task sets this.
	 */
	private boolean redraw;
	
	/**
	 * Map point to bring to the view center when centerFlg is set. onDraw applies it on the next
	 * frame.
	 */
	private float centerX, centerY;
	
	
	// onDrawで使う変数

	

	private float lastScale;
	
	private OnSingleTapListener onSingleTapListener;

	// 赤点滅機能
	private boolean enableFlash;
	
	/**
	 * Shared paint for every bitmap draw; onDraw resets its alpha to 255 on each frame.
	 */
	Paint p = new Paint();
	/**
	 * Scratch array reused on every frame to read the matrix's nine values.
	 */
	float[] values = new float[9];

	
	/**
	 * Downsampled copy of the whole image, stretched to the full size times the scale. It shows
	 * beneath the tiles, including those not yet decoded or hidden during a pinch.
	 */
	private Bitmap scaledOrgBitmap = null;

	
	/**
	 * Tile grid indexed [column][row]. It is null from recycleRegions until the next loadRegions
	 * builds it.
	 */
	private Region[][] regions;

	public static final String TAG = MapView.class.getName();

	/**
	 * Runnable of the newest updateRegions pass. An older pass sees a different value here and
	 * stops at its next tile.
	 */
	private Runnable lock = null;
	
	/**
	 * Previous low-resolution copy, held only softly after a load replaces it. recycle() frees it
	 * if the collector has not cleared it.
	 */
	private SoftReference<Bitmap> lastScaledOrgBitmap = null;
	/**
	 * Inclusive tile range last requested by updateRegions. A pass that computes the same range
	 * decodes nothing. Every load call resets all four values to 0.
	 */
	private int lastStartX = 0;
	private int lastStartY = 0;
	private int lastEndX = 0;
	private int lastEndY = 0;

	/**
	 * Fixed pool with one thread per available processor, created on the first init. All tile
	 * decoding runs on it.
	 */
	private Executor executor;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Correction getFixTrans reports for the offset one scroll step would reach. It is negative
	 * when the content is dragged right or down past its left or top limit. It is positive past
	 * the other side, and 0 inside the range.
	 */
	private float mFixTransX;
	private float mFixTransY;
	
	
	/**
	 * Pan step applied by the last accepted scroll, equal to the negated scroll delta.
	 */
	private float moveDistanceX;
	private float moveDistanceY;
	
	/**
	 * Focus of the current pinch, in view pixels.
	 */
	private PointF midPoint;
	/**
	 * Scale change for the latest pinch step, currentScale divided by lastScale.
	 */
	private float ratio;
	/**
	 * Set by loadImage and loadImageFor100start, and cleared when loadRegions finishes for the
	 * same file. While it is set, onDraw's centering does not call updateImage, and updateRegions
	 * recomputes the offset from the center point.
	 */
	private boolean loadFlg;
	private PointF touchPos;
	private Matrix matrix;
	/**
	 * Set during a pinch so onDraw skips the tiles and shows only the low-resolution copy. Each
	 * delayed task posted by onScale clears it again after 500 ms.
	 */
	private boolean noRefreshFlg;
	
	/**
	 * Reusable destination rectangles, so onDraw allocates nothing per frame.
	 */
	private Rect orgDest;
	private Rect dest;
	
	// ======= Public method
	private PopupWindow win;

	/**
	 * winLX, winLY, winRX and winRY bound a map rectangle in full-resolution pixels. onScroll
	 * hides the popup when that rectangle is entirely outside the view. Otherwise it pins the
	 * popup at the (winRX, winRY) corner.
	 */
	public float getWinLX() {
		return winLX;
	}
	public void setWinLX(float winLX) {
		this.winLX = winLX;
	}
	public float getWinLY() {
		return winLY;
	}
	public void setWinLY(float winLY) {
		this.winLY = winLY;
	}
	public float getWinRX() {
		return winRX;
	}
	public void setWinRX(float winRX) {
		this.winRX = winRX;
	}
	public float getWinRY() {
		return winRY;
	}
	public void setWinRY(float winRY) {
		this.winRY = winRY;
	}
	private float winLX;
	private float winLY;
	private float winRX;
	private float winRY;
	/**
	 * Popup kept beside a map spot. A single tap-up dismisses it, and onScroll moves or hides it.
	 */
	public PopupWindow getWin() {
		return win;
	}
	public void setWin(PopupWindow win) {
		this.win = win;
	}

	/**
	 * Receives the visible area's center as a fraction of the map size each time updateRegions
	 * runs. This happens only while a minimap exists.
	 */
	private IMapViewMoveListener mapMoveListener;
	public void setOnMapMoveListener(IMapViewMoveListener listener) {
		mapMoveListener = listener;
	}
	
	/**
	 * Display size in pixels, captured on the first init and kept on later calls. It sizes the
	 * minimap.
	 */
	int screenHeight = 0;
	int screenWidth = 0;
	private Activity mActivity;

	/**
	 * init casts this context to Activity, and touch handling casts mActivity to DT00500.
	 */
	public MapView(Context context)
	{
		super(context);
		this.context = context;
		if (context instanceof Activity){
			mActivity = (Activity) context;
		}

		init(true);
	}

	
	   /**
	    * Reset to 0 whenever a touch or fling is swallowed because the activity's map scrolling is
	    * active.
	    */
	   private int onScrollCount = 0;
	   /**
	    * Fling speed, in pixels per second along an axis, that must be exceeded before a flick
	    * past the edge asks the activity to switch maps.
	    */
	   private int SWIPE_MIN_VELOCITY = 2000;
	   /**
	    * Size of the half-size copy decoded by loadImage(String, float). It drives the minimap and
	    * the map position fractions.
	    */
	   private int bitmapWidth = 0;
	   private int bitMapHeight = 0;

	/**
	 * With first set to true, this measures the display and builds the pool, the matrix and the
	 * scratch objects. With false, it keeps all of those as they are. Both gesture detectors and
	 * their listeners are recreated on every call.
	 */
	public void init(boolean first)
	{
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        screenHeight = first ? dm.heightPixels : screenHeight;
        screenWidth = first ? dm.widthPixels : screenWidth;


        // The pool size follows the processor count, so several tiles can be decoded at once.
        this.cpuCoreNumber = first ? Runtime.getRuntime().availableProcessors() : this.cpuCoreNumber;

		// Thread pool for loading regions
		this.executor = first ? Executors
				.newFixedThreadPool(this.cpuCoreNumber) : this.executor;

		orgDest = first ? new Rect() : orgDest;
		dest = first ? new Rect() : dest;
		
		// Zoom
		matrix = first ? new Matrix() : matrix;

		midPoint = first ? new PointF() : midPoint;
		touchPos = first ? new PointF() : touchPos;
		
		touchPosOnMap = first ? new PointF() : touchPosOnMap;

		// 赤点滅機能
		flashPoint = first ? new FlashPoint() : flashPoint;
		 
		enableFlash = first ? false : enableFlash;
		
		
		
		this.gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener()
		{

			
			// Dismisses any popup on every tap-up, including taps that later become a confirmed
			// single tap.
			public boolean onSingleTapUp(MotionEvent e)
			{
				if ( win != null )
				{
					win.dismiss();
				}
				return super.onSingleTapUp( e );
			}


		    
			// Pans the map for one-finger drags, then keeps any popup beside either the flashing
			// rectangle or the winLX..winRY area. It returns false, so the detector does not treat
			// the event as consumed.
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY)
			{

				// Moves with several fingers are left to the scale detector.
				if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1)
				{

					
					// Records the edge correction the new offset would need, before the move is
					// applied and before fitTrans clamps it. onFling can then tell that an edge
					// was pushed.
					mFixTransX = getFixTrans( offsetX + (-distanceX), getWidth(), width * currentScale);
					
					mFixTransY = getFixTrans(offsetY + (-distanceY),	getHeight(), height * currentScale);
					
					mDistanceX = distanceX;
					mDistanceY = distanceY;

					
					synchronized (matrix)
					{
						// Steps of 5 pixels or less on both axes are ignored, so small jitter
						// neither pans the map nor starts a tile update.
						if (Math.abs(-distanceX) > 5 || Math.abs(-distanceY) > 5)
						{	
							//計算
							moveDistanceX = -distanceX;
							moveDistanceY = -distanceY;
							
							//移動
							offsetX += moveDistanceX;
							offsetY += moveDistanceY;

							// Rebuilds the matrix from scratch in the order scale, clamp the
							// offsets with fitTrans, then translate. The translation therefore
							// always uses the clamped offsets.
							matrix.reset();
							matrix.postScale(currentScale, currentScale);
							fitTrans();
							matrix.postTranslate(offsetX, offsetY);

							// Queues decoding of any tiles the new visible range brings in.
							updateImage(fileName);
							invalidate();
						}
					}
				}
				
				
				if (enableFlash)
				{
					
					if (win != null) { 
						
						 
						// Map points convert to screen y as y*scale+offsetY plus the view's
						// on-screen top.
						int location[] = new int[2];
				   	 	getLocationOnScreen(location);
				   	 	int hgt  = getHeight();
				   	 	int width = getWidth();
				   	 	
				   	 	
				   	 	int marginY = 0;
				   	 	
				   	 	
				   	 	// If the rectangle's bottom is above the view top, marginY moves the popup
				   	 	// down to the view top. If the popup would run past the view bottom, a
				   	 	// negative marginY lifts it. Example: view top 100, height 500, rectangle
				   	 	// bottom at 550, popup height 80 gives marginY -30, so the popup ends at
				   	 	// 600.
				   	 	if ( (flashRect.bottom * currentScale + offsetY + location[1] )  < location[1])
				   	 	{
				   	 		marginY = (int )( location[1] - ( ( flashRect.bottom * currentScale + offsetY + location[1] ) ) ); 
				   	 	}
				   	 	
				   	 	
				   	 	if ( ( flashRect.bottom * currentScale + offsetY + location[1] + win.getContentView().getHeight() )  > ( location[1] + hgt ) )
				   	 	{
				   	 		marginY =  - ( int ) ( win.getContentView().getHeight() - ( (location[1] + hgt ) - ( flashRect.bottom * currentScale + offsetY + location[1] ) ) ); 
				   	 	}
				   	 	
				   	 	
						// Hides the popup once the rectangle is wholly outside the view on any
						// side. Otherwise it places the popup past the rectangle's bottom-right
						// corner, 2 scaled pixels out, matching the outline that onDraw expands by
						// that amount.
						if ( ( flashRect.right * currentScale + offsetX < 0 )
						||   ( flashRect.left * currentScale + offsetX > width )
					    || ( flashRect.bottom * currentScale + offsetY + location[1]  < location[1] )
					    || ( flashRect.top * currentScale + offsetY + location[1] > ( location[1] + hgt ) )
					    )
						{
							win.getContentView().setVisibility( View.GONE);
						} else {
					
							win.getContentView().setVisibility( View.VISIBLE);
					   	 	// Passing -1 for width and height keeps the popup's current size.
					   	 	win.update( (int)(flashRect.right * currentScale + offsetX +  currentScale * 2.0f),  (int)( flashRect.bottom  * currentScale + offsetY + currentScale * 2.0f + location[1] + marginY ) , -1, -1);
					   	 	
						}		
					}
				}
				else
				{

					// Same placement for the winLX..winRY area, anchored at its bottom-right
					// corner with no extra gap.
					if (win != null)
					{
						int location[] = new int[2];
				   	 	getLocationOnScreen(location);
				   	 	int hgt  = getHeight();
				   	 	int width = getWidth();
				   	 
				   	 	
				   	    int marginY = 0;
				   	 	
				   	 	
				   	 	if ( (winRY * currentScale + offsetY + location[1] )  < location[1])
				   	 	{
				   	 		marginY =  (int )( location[1] - ( ( winRY  * currentScale + offsetY + location[1] ) ) ); 
				   	 	}
				   	 	
				   	 	
				   	 	if ( ( winRY  * currentScale + offsetY + location[1] + win.getContentView().getHeight() )  > ( location[1] + hgt ) )
				   	 	{
				   	 		marginY =  - ( int ) ( win.getContentView().getHeight() - ( (location[1] + hgt ) - ( winRY * currentScale + offsetY + location[1] ) ) ); 
				   	 	}
				   	 	
				   	 	
				   	 	if ( ( ( winRX  * currentScale + offsetX < 0 )
						   ||     ( winLX  * currentScale + offsetX > width  ) 
						   ||   ( winRY  * currentScale + offsetY + location[1]  < location[1] )
						   ||   ( winLY  * currentScale + offsetY + location[1] > location[1] + hgt) 
						    )
						 )
						{
				   	 		win.getContentView().setVisibility( View.GONE);
						} else {
					
							win.getContentView().setVisibility( View.VISIBLE);
					   	 	win.update( (int)(winRX * currentScale + offsetX), (int)( (winRY * currentScale) + offsetY + location[1] + marginY), -1, -1 );
					   	 	
						}
					}
				}

				return false;
			}
			
			// Stores the raw screen tap. It converts the tap to map pixels by removing the view
			// origin and the offset, then dividing by the scale, and then notifies the listener.
			// Example: raw x 400, view at x 0, offsetX -200, scale 2 gives map x 300.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				
				
			   touchPos.x = e.getRawX();

			   touchPos.y = e.getRawY();

			   int location[] = new int[2];
			   getLocationOnScreen(location);

			   touchPosOnMap.x = (touchPos.x - offsetX - location[0]) / currentScale;

			   touchPosOnMap.y = (touchPos.y - offsetY - location[1] ) / currentScale;
			   
			   if(onSingleTapListener != null)
			   {
					onSingleTapListener.onClick();

			   }
			   
			   
			   
			   return false;
			}
			
			// The fling is swallowed while the activity is not full screen and its map scrolling
			// is active. Otherwise, a fast flick that pushed the map past an edge asks the
			// activity to move toward that side. Directions are tried in the order left, up,
			// right, down, and the first one the activity accepts ends the check.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				   if ( !((DT00500)mActivity).isFullScreen() && ((DT00500)mActivity).isMapScroll)
					{
						
						 onScrollCount =  0;

	                    return true;
					}
					else if (!((DT00500)mActivity).isFullScreen())
				 {
					
					// Matches content dragged right past its left edge while the finger moved
					// right, with horizontal speed above the threshold.
					if (mFixTransX < -1.0f && mDistanceX < 0
	                        && (SWIPE_MIN_VELOCITY < Math.abs(velocityX)))
	                {

	                	
	                	if ( ((DT00500)mActivity).scrollMapToDirection( "left") ) {
	                		return true;
	                	}
	                	
	                }
					if (mFixTransY < -1.0f && mDistanceY < 0
	                        && (SWIPE_MIN_VELOCITY < Math.abs(velocityY)))
	                {

		              	
	                	if ( ((DT00500)mActivity).scrollMapToDirection( "up") ) {
                			return true;
	                	}
	                }
					
					
					if (mFixTransX > 1.0f && mDistanceX > 0
	                        && (SWIPE_MIN_VELOCITY < Math.abs(velocityX)))
	                {

	                	
	                	if ( ((DT00500)mActivity).scrollMapToDirection( "right") ) {
	                		return true;
	                	}
	                }
					
					if (mFixTransY > 1.0f && mDistanceY > 0
	                        && (SWIPE_MIN_VELOCITY < Math.abs(velocityY)))
	                {

	             		
	                	if ( ((DT00500)mActivity).scrollMapToDirection( "down") ) {
	                		return true;
	                	}
	                }
					
				 }
				
				  
				return super.onFling(e1, e2, velocityX, velocityY);
			}



			
		});

		this.scaleGestureDetector = new ScaleGestureDetector(this.context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{

			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				// Records the scale at the start of the pinch.
				MapView.this.lastScale = MapView.this.currentScale;
				return super.onScaleBegin(detector);
			}

			public boolean onScale(ScaleGestureDetector detector)
			{
				synchronized (matrix)
				{

					// lastScale is refreshed on every step, so ratio below is the change since the
					// previous step, not since the pinch began.
					MapView.this.lastScale = MapView.this.currentScale;

					MapView.this.currentScale *= detector.getScaleFactor();
					
					midPoint.x = detector.getFocusX();
					midPoint.y = detector.getFocusY();


					// Keeps the scale between minZoomOut and maxZoomIn. For example, a step to 5
					// becomes 4.
					MapView.this.currentScale = MapView.this.clamp(
							MapView.this.minZoomOut,
							MapView.this.currentScale,
							MapView.this.maxZoomIn);


					// A step at a limit that was already reached changes nothing, so the matrix
					// and the tiles are left alone.
					if (MapView.this.currentScale == MapView.this.minZoomOut
							|| MapView.this.currentScale == MapView.this.maxZoomIn)
					{
						if (MapView.this.currentScale == MapView.this.lastScale)
						{
							return true;
						}
					}
					
					// Keeps the map point under the pinch focus fixed: the new offset is
					// offset*ratio + focus*(1-ratio). Example: offset 0, focus 100, scale 1 to 2
					// gives offset -100, so map point 100 stays at screen 100.
					ratio = MapView.this.currentScale / MapView.this.lastScale;
					
					MapView.this.offsetX = MapView.this.offsetX * ratio +  midPoint.x * (1.0f - ratio);
					
					MapView.this.offsetY = MapView.this.offsetY * ratio +  midPoint.y * (1.0f - ratio);

					matrix.reset();
					matrix.postScale(MapView.this.currentScale,
							MapView.this.currentScale);
					fitTrans();
					matrix.postTranslate(MapView.this.offsetX,
							MapView.this.offsetY);

					updateImage(fileName);

					// Tiles are hidden for this frame. Each step posts its own task that clears
					// the flag and redraws 500 ms later.
					noRefreshFlg = true;
					invalidate();
					
					Runnable drawTask = new Runnable() {
		
						public void run() {

							noRefreshFlg = false;
							invalidate();
						}
					};
					postDelayed(drawTask, 500);

				}

				return true;
			}
		});

	}


	/**
	 * Returns the amount to add to an offset to bring it back into range. Content that fits must
	 * lie wholly inside the view (0 to view-content), and larger content must cover the view
	 * (view-content to 0). In range, it returns 0. Example: view 1000, content 1500, trans 100
	 * gives -100, and trans -700 gives 200.
	 */
	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize)
		{
			minTrans = 0;
			maxTrans = viewSize - contentSize;

		}
		else
		{
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		
		
		if (trans < minTrans) { return -trans + minTrans; }
		
		if (trans > maxTrans) { return -trans + maxTrans; }
		return 0;
	}

	
	/**
	 * A pending center request is applied first. Then the low-resolution copy and each decoded
	 * tile are drawn at the matrix translation plus position times scale, and the flash outline is
	 * drawn and animated.
	 */
	protected void onDraw(Canvas canvas)
	{

		//redrawがfalseの場合描画は動かない
		if (redraw == false)
		{
			return;
		}
		
		// width stays 0 until loadBitmap or loadBitmapFor100 has read the image bounds.
		if(width <= 0) 
		{
			return;
		}

	
		
		if (centerFlg)
		{
			// Applies the center request: offset = -center*scale + half the view size. Example:
			// center 500 at scale 2 in a 600-wide view gives offsetX -700. fitTrans may then move
			// it.
			centerFlg = false;
           
		    int location[] = new int[2];
	   	 	getLocationOnScreen(location);
	   	 	
		    this.offsetX = (-centerX * this.currentScale + getWidth() /2);
	   	 	this.offsetY = (-centerY * this.currentScale + getHeight() /2);

			
		    matrix.reset();
		
			matrix.postScale(currentScale, currentScale);
 		    
 		    fitTrans();
			matrix.postTranslate(offsetX, offsetY);

	    	// While loadFlg is set, no update is queued from here; the load's own loadRegions task
	    	// calls updateRegions.
	    	if (loadFlg == false)
		    { 
		       updateImage(fileName);
		    }
		    
		}

		canvas.save();

		p.setAlpha(255);

		// Drawing uses the translation and scale read back from the matrix, not offsetX/offsetY
		// directly.
		matrix.getValues(values);

		final float mx = values[Matrix.MTRANS_X];
		final float my = values[Matrix.MTRANS_Y];
		float sx = values[Matrix.MSCALE_X];
		float sy = values[Matrix.MSCALE_Y];

		synchronized (matrix)
		{
			// 最小の画像を描画する
			if (scaledOrgBitmap != null && scaledOrgBitmap.isRecycled() == false)
			{
				// The low-resolution copy is stretched to the full-resolution size times the
				// scale, so it lines up under the tiles.
				orgDest.left = (int) ((int) mx + 0 * sx);
				orgDest.top = (int) ((int) my + 0 * sy);
				orgDest.right = (int) (orgDest.left + width * sx);
				orgDest.bottom = (int) (orgDest.top + height * sy);

			
				
				canvas.drawBitmap(scaledOrgBitmap, null, orgDest, p);
			}

			// Tiles are skipped during a pinch. Tiles not yet decoded leave the low-resolution
			// copy visible beneath them.
			if (regions != null && noRefreshFlg == false)
			{
				

				
				for (int y = 0; y < this.region_h_count; y++)
				{
					for (int x = 0; x < this.region_w_count; x++)
					{
						Region region = null;
						Bitmap bitmap = null;
						
						if(regions[x][y] != null)
						{
							region = regions[x][y];
							bitmap = region.bitmap;
						}
						
						if (bitmap != null)
						{
							int regionLeft = region.left;
							int regionTop = region.top;

							// A tile's position in full-resolution pixels maps to the screen with
							// the same scale and translation as the copy beneath it.
							dest.left = (int) ((int) mx + (regionLeft) * sx);
							dest.top = (int) ((int) my + (regionTop) * sy);
							dest.right = (int) (dest.left + bitmap.getWidth() * sx);
							dest.bottom = (int) (dest.top + bitmap.getHeight() * sy);
							canvas.drawBitmap(bitmap, null, dest, p);
						}
					}
				}
			}

			// The outline is the flash rectangle expanded by 2 scaled pixels per side, with a
			// stroke 5 scaled pixels wide. invalidate keeps frames coming, so the blink animates
			// while it is enabled.
			if (enableFlash)
			{

				flashPoint.setScale(currentScale);

				flashPoint.draw(canvas, flashRect.left * currentScale + offsetX  - currentScale * 2, 
						flashRect.top * currentScale + offsetY - currentScale * 2, 
						flashRect.right * currentScale + offsetX + currentScale * 2,
						flashRect.bottom * currentScale + offsetY + currentScale * 2, currentScale * 5);

				flashPoint.update(getDrawingTime());

				invalidate();
			}
		}
		return;
	}

	
	
	/**
	 * Moves offsetX and offsetY onto the nearest allowed values from getFixTrans. Callers run it
	 * between postScale and postTranslate.
	 */
	private void fitTrans() {
		
		float fixTransX = getFixTrans(offsetX, getWidth(), width * currentScale);
		
		float fixTransY = getFixTrans(offsetY, getHeight(), height * currentScale);
		
		
		offsetX += fixTransX;
		offsetY += fixTransY;
		
	}
	


	
	/**
	 * Only records the target. The offsets and the matrix change on the next onDraw, and only
	 * after redraw has been set.
	 */
	public void moveCenterTo(float x, float y)

	{
		centerX = x;
		centerY = y;
		centerFlg = true;
		
		
		
		Log.w("MAP POS: ", "X: " +  centerX);
		Log.w("MAP POS: ", "Y: " +  centerY);
	}


	/**
	 * 現在のマップの中心座標を返します。
	 * ※ズームしている場合でもマップの中心点の座標になります。
	 */
	public float getCenterX()
	{
		
  	    // Inverse of the centering formula: (half view width - offset) / scale. Example: offsetX
  	    // -700, view width 600, scale 2 gives 500.
  	    float x = ((offsetX - getWidth() /2)) / currentScale;
 

		return -x;
	}

	/**
	 *  現在のマップの中心座標を返します。
	 * ※ズームしている場合でもマップの中心点の座標になります。
	 */
	public float getCenterY()
	{
		 
		float y = ((offsetY - getHeight() /2))/ currentScale;
		
		return -y;
	}




	//赤点滅機能用
	private FlashPoint flashPoint;



	/**
	 * Highlighted area in full-resolution map pixels, copied in by startFlashPoint.
	 */
	private RectF flashRect = new RectF();

	/**
	 * Full-resolution image size from the file bounds. It is set only when the sample size passed
	 * in is the initial one, 2 or 4, so retries after running out of memory leave it as read.
	 */
	int height;

	int width;

	/**
	 * View height recorded by ReSze before its delayed task runs.
	 */
	int preHeight = 0;

	private int cpuCoreNumber;

	/**
	 * Copies the four values, so later changes to the caller's rect have no effect. The outline
	 * appears only after enableFlashPoint.
	 */
	public void startFlashPoint(RectF rect)
	{

		flashRect.left = rect.left;
		flashRect.right = rect.right;
		flashRect.top = rect.top;
		flashRect.bottom = rect.bottom;
	}

	/**
	 * Restarts the blink at full opacity, with the timer set to now.
	 */
	public void enableFlashPoint()
	{
		enableFlash = true;


	    flashPoint.startTime = System.nanoTime();
	    flashPoint.alpha = 255;
	      
	    
	}
	
	
	public void endFlashPoint()
	{
		enableFlash = false;
	}

	/**
	 * Red marker whose alpha ramps down and up between 0 and 255. update advances it by elapsed
	 * real time.
	 */
	class FlashPoint
	{
		int color =  0xffff0000;

		int width = 20;
		int height = 20;

		float scale = 1;

		int dir = -1;
		
		float startFlashScale = 1.0f;

		float endFlashScale = 2.0f;

		float flashAmout = 4.0f;

		float scaleAmount = 0.1f;

		Rect rect = new Rect();

		Paint p;

		float startTime = 0.0f;

		// 点滅周期
		float durationTime = 0.25f;


		float alpha = 255f;
		
		public FlashPoint()
		{
			// The paint starts with fill style; the outline draw switches it to stroke.
			p = new Paint();
			p.setColor( color );
			p.setStyle(Paint.Style.FILL);

		}

		public void setScale(float scale)
		{
			this.scale = scale;
		}

		/**
		 * Draws the rectangle outline with the given stroke width and the current blink alpha.
		 */
		public void draw(Canvas canvas, float x, float y, float right, float bottom, float lineWidth)
		{

			canvas.save();

			
			rect.left =  (int) x;
			rect.top=  (int) y;
			rect.right= (int) right;
			rect.bottom= (int) bottom;

			
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth( lineWidth );
	
			p.setAlpha( (int) alpha );

			canvas.drawRect(rect, p);

			canvas.restore();

		}

		/**
		 * Draws a filled square width*scale wide, centered on (x, y). For example, a scale of 2
		 * gives 40 pixels.
		 */
		public void draw(Canvas canvas, float x, float y)
		{
			canvas.save();

			rect.left = (int) (x - this.width * this.scale / 2);
			rect.right = (int) (rect.left + this.width * this.scale);
			rect.top = (int) (y - this.height * this.scale / 2);
			rect.bottom = (int) (rect.top + this.height * this.scale);
	
			p.setAlpha( (int) alpha );
			
			canvas.drawRect(rect, p);

			canvas.restore();
		}

		/**
		 * Uses System.nanoTime rather than drawingTime. Alpha moves 256 per durationTime of 0.25
		 * s. Example: 0.05 s since the last frame changes alpha by 256*0.05/0.25 = 51.2.
		 */
		public void update(float drawingTime)
		{

			float currentTime = System.nanoTime();
			
			float elapsedSeconds = (currentTime - this.startTime) / 1000000000;
	          
			alpha = alpha + 256 * elapsedSeconds / durationTime * dir;

	        // Reversing direction at each end and clamping keeps alpha within 0..255 for setAlpha.
	        if (alpha >= 255) {  dir = -1; alpha=255; }
	        else if (alpha <= 0) { dir = 1; alpha = 0;}
	        
	        startTime = currentTime;

		}

	}
	 
	
	/**
	 * 指定した値を範囲内に切り取る
	 */
	private float clamp(float min, float val, float max)
	{
		return Math.max(min, Math.min(val, max));
	}

	/**
	 * Raw screen coordinate of the last confirmed single tap.
	 */
	public float getTouchedX() {
		return touchPos.x;
	}

	public float getTouchedY() {
		return touchPos.y;
	}
	
	/**
	 * Map coordinate of the last confirmed single tap, in full-resolution pixels.
	 */
	public float getTouchedXOnMap() {
		return touchPosOnMap.x;
	}

	public float getTouchedYOnMap() {
		return touchPosOnMap.y;
	}

	/**
	 * Only sets the clamped scale. The offsets and the matrix are rebuilt by the next scroll,
	 * pinch, resize or centering.
	 */
	public void setCurrentScale(float scale) {
		this.currentScale = clamp(minZoomOut, scale, maxZoomIn);
	}

	public float getCurrentScale() {
		return this.currentScale;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.onSingleTapListener = listener;
	}

	public OnActionListener getOnActionListener() {
		return onActionListener;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	private OnActionListener onActionListener;
	
	
	/**
	 * Feeds each event to both detectors, unless the activity is not full screen and its map
	 * scrolling is active; then the event is consumed and dropped. It returns true, so the rest of
	 * the gesture keeps arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		
		
	   if ( !((DT00500)mActivity).isFullScreen() && ((DT00500)mActivity).isMapScroll)
		{
			
			 this.onScrollCount =  0;

            return true;
		}

		this.gestureDetector.onTouchEvent(event);
		this.scaleGestureDetector.onTouchEvent(event);
		// getAction keeps the pointer index bits, so only the first finger's DOWN and the final UP
		// match. Events for additional pointers do not reach the listener.
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			if(onActionListener != null)
			{onActionListener.onActionStart();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(onActionListener != null)
			{
			onActionListener.onActionEnd();
			}
			break;
			
		}
		
		return true;

	}


	/**
	 * Sets the scale without clamping, so a load can start outside the zoom limits.
	 */
	private void createInitScale(float initScale)
	{
		this.currentScale = initScale;
	}

	
	/**
	 * First step of a two-step load. It resets the view, frees the tiles and decodes a
	 * quarter-size preview synchronously, returning false if the decode yields null.
	 * loadImageFor100end then brings in the half-size copy and the tiles.
	 */
	public boolean loadImageFor100start(String filePath)
	{
		matrix.reset();
		offsetX = 0;
		offsetY = 0;

		centerFlg = true;
		centerX = 0;
		centerY = 0;

		redraw = true;

		
		
		this.fileName = filePath;
		recycleRegions();
		
		createInitScale(1f);
		
		
		this.lastStartX = 0;
		this.lastStartY = 0;
		this.lastEndX = 0;
		this.lastEndY = 0;
		
		
		loadFlg = true;
		postInvalidate();
		
		// The previous copy is not recycled here; only a soft reference is kept, and recycle()
		// frees it if it still exists.
		if (this.scaledOrgBitmap != null)
		{
			this.lastScaledOrgBitmap = new SoftReference<Bitmap>(this.scaledOrgBitmap);
			this.scaledOrgBitmap = null;
		}
		
		// Sample size 4 keeps every fourth pixel on each axis, while width and height still record
		// the full size.
		this.scaledOrgBitmap = loadBitmapFor100(this.context.getFilesDir() + "/" + filePath, 4);
		if (this.scaledOrgBitmap == null)
		{
			return false; 
		}
		
		if (this.scaledOrgBitmap == null)
		{
			return false;
		}

	
	   return true;
	}
	
	/**
	 * Replaces the quarter-size preview with a half-size copy. 100 ms later, from the UI thread,
	 * it queues loadRegions on the pool. The Runnable itself is passed as the lock, which marks
	 * that pass as the newest.
	 */
	public void loadImageFor100end(String filePath)
	{
		final String _filePath = filePath; 

		// 一時間差で大きい画像を描画する。
		final Runnable nextStep = new Runnable(){
			public void run()
			{
				loadRegions(context.getFilesDir() + "/" + _filePath, this, _filePath);
				
			}
			
		};
		Runnable updateStep = new Runnable(){
			public void run(){
				executor.execute(nextStep);
			}
		};
		
		postDelayed(updateStep, 100);
		
		
		// The preview is recycled at once here, while the load methods keep the old copy softly.
		recycleOrgBitmap();
		this.scaledOrgBitmap = loadBitmap(this.context.getFilesDir() + "/" + filePath, 2);
	
		
	}

	public Bitmap getMiniBitmap()
	{
		return miniBitmap;
	}
	
	public boolean loadImage(String filePath)
	{
		return loadImage(filePath, 1f);
	}
	
	/**
	 * Resets the view to mapScale, with map point (0,0) centered at the next draw. It decodes a
	 * half-size copy synchronously, builds the minimap and schedules tile loading on the pool 100
	 * ms later. It returns false only when the half-size decode yields null.
	 */
	public boolean loadImage(String filePath, float mapScale)
	{
		matrix.reset();
		offsetX = 0;
		offsetY = 0;

		centerFlg = true;
		centerX = 0;
		centerY = 0;

		redraw = true;

		this.fileName = filePath;
		recycleRegions();

		createInitScale(mapScale);
		
		
		this.lastStartX = 0;
		this.lastStartY = 0;
		this.lastEndX = 0;
		this.lastEndY = 0;

		
		// Load smaller bitmap use to display when scrolling too fast
		
		loadFlg = true;
		postInvalidate();
		if (this.scaledOrgBitmap != null)
		{
			this.lastScaledOrgBitmap = new SoftReference<Bitmap>(this.scaledOrgBitmap);
			this.scaledOrgBitmap = null;
		}
		
		this.scaledOrgBitmap = loadBitmap(this.context.getFilesDir() + "/" + filePath, 2);		

		if (this.scaledOrgBitmap == null)
		{
			return false; 
		}
		
		if (this.scaledOrgBitmap == null)
		{
			return false;
		}
		
		// create minimap bitmap
		if(this.scaledOrgBitmap != null){
			bitmapWidth = this.scaledOrgBitmap.getWidth();
			bitMapHeight = this.scaledOrgBitmap.getHeight();
			
			// The minimap is 30% of the screen width for maps wider than the screen, in half-size
			// pixels, and 20% otherwise, with the height keeping the aspect ratio. Example: screen
			// 1080 and map 2048x1024 give 324x162.
			int miniWidth = getMapWidth() > screenWidth ? (int)(screenWidth * 0.3) : (int)(screenWidth * 0.2);
			int miniHeight = (int)(( (float)getMapHeight() / (float)getMapWidth()) * miniWidth);
			miniBitmap = BitmapUtils.scaleBitmapAndKeepRation(scaledOrgBitmap, miniWidth, miniHeight);
		}
		
		
			
		// 一時間差で大きい画像を描画する。
		final Runnable nextStep = new Runnable(){
			public void run()
			{
				final String _filePath = filePath;
				loadRegions(context.getFilesDir() + "/" + _filePath, this, _filePath);
				
			}
			
		};
		Runnable updateStep = new Runnable(){
			public void run(){
				executor.execute(nextStep);
			}
		};
		
		// The pool task is handed over 100 ms later from the UI thread.
		postDelayed(updateStep, 100);

	
		return true;
	}
	

	
	/**
	 * Keeps the current scale, offsets and loadFlg. It reloads the half-size copy, resets the
	 * remembered tile range and schedules loadRegions, which builds a new tile grid.
	 */
	public boolean loadImageRestart(String filePath)
	{
		
		this.fileName = filePath;
		
		this.lastStartX = 0;
		this.lastStartY = 0;
		this.lastEndX = 0;
		this.lastEndY = 0;

		
		
		// Load smaller bitmap use to display when scrolling too fast
		
		
		postInvalidate();
		if (this.scaledOrgBitmap != null)
		{
			this.lastScaledOrgBitmap = new SoftReference<Bitmap>(this.scaledOrgBitmap);
			this.scaledOrgBitmap = null;
		}
		
		this.scaledOrgBitmap = loadBitmap(this.context.getFilesDir() + "/" + filePath, 2);		

		if (this.scaledOrgBitmap == null)
		{
			return false; 
		}
		
		if (this.scaledOrgBitmap == null)
		{
			return false;
		}
		
		
		// 一時間差で大きい画像を描画する。
		
		final Runnable nextStep = new Runnable(){
			public void run()
			{
				final String _filePath = filePath;
				loadRegions(context.getFilesDir() + "/" + _filePath, this, _filePath);
				
			}
			
		};
		
		
		Runnable updateStep = new Runnable(){
			public void run(){
				executor.execute(nextStep);
				
			}
		};

		postDelayed(updateStep, 100);
		
	
		return true;
	}

	

	/**
	 * Queues an updateRegions pass on the pool that decodes only still-empty tiles in the visible
	 * range. It returns true at once, before any work is done. A later call replaces the lock, so
	 * the earlier pass stops at its next tile.
	 */
	public boolean updateImage(String filePath)
	{


		

		
		final String _filePath = filePath; 

		
		final Runnable nextStep = new Runnable(){
			public void run()
			{
				// A null decoder makes updateRegions open one of its own.
				updateRegions(context.getFilesDir() + "/" + _filePath, this, _filePath, null);
			}
			
		};


		this.executor.execute(nextStep);

		
		return true;

	}

	
	
	/**
	 * マップ画像の全て領域を、タイル単位で分割して画像を読み込んで、Memoryにキャッシュします。
	 */
	private void loadRegions(String filePath, Runnable lock, String _fileName) {

		// Runs on the pool. It builds an empty grid of tiles covering the image, then decodes the
		// visible ones through updateRegions with the same decoder. It clears loadFlg if no newer
		// file was loaded meanwhile. Exceptions are printed and otherwise dropped.
		try {
			
			

			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(filePath, false);
			final int w = decoder.getWidth();
			final int h = decoder.getHeight();
			

			redraw = true;
			
			// Ceiling division: a width of 1000 gives 4 columns, the last spanning 768..1000.
			final int region_w_count = (int) Math.ceil(1.0f * w / REGION_SIZE);
			final int region_h_count = (int) Math.ceil(1.0f * h / REGION_SIZE);
			
			
			// The check compares String references, so any later load that assigned a path stops
			// this task.
			if (_fileName != this.fileName)
			{
				if (decoder != null && decoder.isRecycled() == false)
				{
					decoder.recycle();
				}
				return;
			}


			// Break the original bitmap into multiples small bitmap called
			// regions
			this.region_w_count = region_w_count;
			this.region_h_count = region_h_count;
			this.regions = new Region[region_w_count][region_h_count];
			final int region_count = region_w_count * region_h_count;
			
			
		
			
			for (int i = 0; i < region_count; i++)
			{
				// Walks the tiles in row-major order. With 4 columns, i = 6 is row 1, column 2, at
				// left 512 and top 256.
				final int row = (i / region_w_count);
				final int column = (i - row * region_w_count);

				final int left = column * REGION_SIZE;
				final int top = row * REGION_SIZE;
				int right = left + REGION_SIZE;
				int bottom = top + REGION_SIZE;

				if (column == region_w_count - 1)
				{
					right = w;
				}

				if (row == region_h_count - 1)
				{
					bottom = h;
				}

				Region region = new Region(null, left, top, right, bottom);
				if (_fileName == this.fileName)
				{
					this.regions[column][row] = region;
				}
				else
				{
					if (decoder != null && decoder.isRecycled() == false)
					{
						decoder.recycle();
					}
					return;
				}
			}

			// updateRegions can recycle the decoder on its own exit paths, so isRecycled is
			// checked before recycling.
			updateRegions(filePath, lock, _fileName, decoder);
			if (decoder != null && decoder.isRecycled() == false)
			{
				decoder.recycle();
			}
			
			
			if (_fileName == this.fileName)
			{
				loadFlg = false;
			}
				
			

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}


	public int getMapWidth(){
		return this.bitmapWidth;
	}
	
	public int getMapHeight(){
		return this.bitMapHeight;
	}
	
	/**
	 * With the half-size copy, bitmapWidth*2/256 is the full width in tiles, so this gives the
	 * view center as a fraction of the width. Example: bitmapWidth 2048 gives 16 tiles, and sX 4,
	 * eX 8 give 6/16 = 0.375.
	 */
	private float getMapPositionX(float startX, float endX ){
		return ( ( (startX + endX) / 2) / ((bitmapWidth * 2.0f ) / REGION_SIZE ) );
	}
	
	private float getMapPositionY(float startY, float endY){
		return ( ( (startY + endY) / 2) / ((bitMapHeight * 2.0f ) / REGION_SIZE  ) );
	}
	
	public int getOnScrollCount() {
		return onScrollCount;
	}

	public void setOnScrollCount(int onScrollCount) {
		this.onScrollCount = onScrollCount;
	}

	/**
	 * Computes the inclusive tile range under the view and reports the visible center to the move
	 * listener on the UI thread. If the range changed, it decodes each still-empty tile in it,
	 * posting a redraw after each one. It stops and recycles the decoder once a newer pass
	 * replaces lock or a new file replaces fileName.
	 */
	private void updateRegions(String filePath, Runnable lock, String _fileName, BitmapRegionDecoder decoder)
	{

		try
		{
			redraw = true;

			// カメラ位置の初期化
			if (loadFlg && centerFlg )
			{
				
				this.offsetX = (-centerX * this.currentScale + getWidth() /2);
				this.offsetY = (-centerY * this.currentScale + getHeight() /2);
				
			}
			
		
			// Gives the visible area in tile units. Example: offsetX -1024 at scale 2 in a
			// 1080-wide view gives sX 2 and eX about 4.1, so columns 2 to 4.
			float sX =  (float) (-offsetX )  / REGION_SIZE / currentScale;
			float sY =  (float) (-offsetY )  / REGION_SIZE / currentScale;
			float eX = (float) (-offsetX + getWidth()) / REGION_SIZE  / currentScale;
			float eY = (float) (-offsetY + getHeight()) / REGION_SIZE / currentScale;
			int startX =  (int) sX;
			int startY =  (int) sY;
			int endX =  (int) eX;
			int endY =  (int) eY;

			
			
			if (mapMoveListener != null && miniBitmap != null && mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						mapMoveListener.onPositionChanged( getMapPositionX(sX,eX)  , getMapPositionY( sY, eY)  );				
					}
				});	
			}
			
			
					
			
			// Clamps the range to the grid. A view lying beyond the image can leave the start
			// above the end, and then the loops run zero times.
			if (startX < 0)
			{
				startX = 0;
			}
			if (startY < 0)
			{
				startY = 0;
			}
			if (endY > (this.region_h_count - 1))
			{
				endY = this.region_h_count - 1;
			}
			if (endX > (this.region_w_count - 1))
			{
				endX = this.region_w_count - 1;
			}
			// Decoding runs only when the range differs from the last one requested.
			if ((startX != this.lastStartX) || (startY != this.lastStartY)
					|| (endX != this.lastEndX) || (endY != this.lastEndY))
			{
				if (_fileName != this.fileName)
				{
					if (decoder != null && decoder.isRecycled() == false)
					{
						decoder.recycle();
					}
					return;
				}
				
				this.lastStartX = startX;
				this.lastStartY = startY;
				this.lastEndX = endX;
				this.lastEndY = endY;
				
				
				
				
				// Claims the newest-pass slot. A pass started later overwrites it, and this loop
				// then exits at its next tile.
				this.lock = lock;
				if (decoder == null)
				{
					decoder = BitmapRegionDecoder.newInstance(filePath, false);
				}
				Rect rect = new Rect();
				// Process region by region
				for (int y = startY; y <= endY; y++)
				{
					for (int x = startX; x <= endX; x++)
					{
						// If there is a new request, terminate current request
						if (this.lock != lock || _fileName != this.fileName)
						{
							// マップが切り替える場合はデコーダにリセクルする
							if (decoder != null
									&& decoder.isRecycled() == false)
							{
								decoder.recycle();
							}
							return;
						}
						else
						{

							if (_fileName == this.fileName)
							{
								
								// The grid is read into a local, so recycleRegions setting the
								// field to null does not affect this iteration.
								Region[][] regions = this.regions;
								if (regions != null)
								{
									Region region = regions[x][y];
									// Tiles that already hold a bitmap are kept, so returning to
									// an area needs no decoding.
									if (region != null && region.bitmap == null)
									{

										rect.left = region.left;
										rect.top = region.top;
										rect.right = region.right;
										rect.bottom = region.bottom;
										Bitmap bitmap = loadRegion(decoder, rect);
										// If the file changed during the decode, the new bitmap is
										// freed instead of being stored.
										if (_fileName == this.fileName)
										{
											region.bitmap = bitmap;
											postInvalidate();
										}
										else
										{
											if (bitmap != null)
											{
												bitmap.recycle();
											}
										}
									}
								}
							}
							else
							{
								if (decoder != null
										&& decoder.isRecycled() == false)
								{
									decoder.recycle();
								}
								return;
							}

						}
					}
				}
				if (decoder != null && decoder.isRecycled() == false)
				{
					decoder.recycle();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Decodes one tile at full resolution. Running out of memory yields null and leaves the tile
	 * empty, so a later pass over a different range tries it again.
	 */
	private Bitmap loadRegion(BitmapRegionDecoder decoder, Rect rect)
	{
		try
		{
			Bitmap bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			return null;
		}

	}

	/**
	 * Reads the bounds first to record the full size, then decodes at the sample size with
	 * RGB_565, 2 bytes per pixel. When memory runs out, it retries with the sample size one
	 * larger, for example 2 and then 3.
	 */
	private Bitmap loadBitmap(String filePath, int sampleSize)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFile(filePath, options);

			if(sampleSize == 2){
				this.width = options.outWidth;
				this.height = options.outHeight;
			}
			
			
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			return loadBitmap(filePath, sampleSize + 1);
		}
	}

	
	/**
	 * Same as loadBitmap, except that the full size is recorded for sample size 4. Retries go
	 * through loadBitmap with the next size, which leaves width and height as already read.
	 */
	private Bitmap loadBitmapFor100(String filePath, int sampleSize)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			BitmapFactory.decodeFile(filePath, options);

			if(sampleSize == 4){
				this.width = options.outWidth;
				this.height = options.outHeight;
			}
			
			
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			return loadBitmap(filePath, sampleSize + 1);
		}
	}

	
	/**
	 * Frees the current low-resolution copy and clears the field, unless the copy is already
	 * freed.
	 */
	private void recycleOrgBitmap()
	{
		if (this.scaledOrgBitmap != null && this.scaledOrgBitmap.isRecycled() == false)
		{
			this.scaledOrgBitmap.recycle();
			this.scaledOrgBitmap = null;
		}
	}
	
	/**
	 * Frees the softly held previous copy if the collector has not cleared it yet.
	 */
	private void recycleLastOrgBitmap()
	{
		if (this.lastScaledOrgBitmap != null && this.lastScaledOrgBitmap.get() != null && this.lastScaledOrgBitmap.get().isRecycled() == false)
		{
			this.lastScaledOrgBitmap.get().recycle();
			this.lastScaledOrgBitmap = null;
		}
	}

	/**
	 * 各種キャッシュなどをクリアする。破棄されるメモリを即リセルする。
	 */
	public void recycle()
	{
		
		// After shutdown, the pool rejects new tasks, and execute then throws
		// RejectedExecutionException. This applies to updateImage and to the delayed load tasks.
		recycleOrgBitmap();
		recycleLastOrgBitmap();
		recycleRegions();
		
		if (this.executor instanceof ExecutorService)
		{
			((ExecutorService) this.executor).shutdown();
		}
		
		// メモリGCする
		System.gc();
	}

	/**
	 * Frees every decoded tile bitmap and drops the grid, so the next loadRegions starts from
	 * empty tiles.
	 */
	private void recycleRegions()
	{
		Log.v(TAG, "[recycleRegions] ");
		if (regions == null)
		{
			return;
		}
		for (int x = 0; x < region_w_count; x++)
		{
			for (int y = 0; y < region_h_count; y++)
			{
				if (regions[x][y] != null)
				{
					Bitmap bitmap = regions[x][y].bitmap;
					if (bitmap != null)
					{
						bitmap.recycle();
					}
				}
			}
		}
		this.regions = null;
	}


	/**
	 * Visible area in full-resolution map pixels, from (-offset)/scale to (-offset + view
	 * size)/scale.
	 */
	public RectF getRectMap(){

		
		RectF rect = new RectF();
		rect.left =  (float)(-offsetX ) / currentScale;
		rect.top =  (float) (-offsetY ) / currentScale;
		rect.right =  (float)(-offsetX + getWidth()) / currentScale;
		rect.bottom =  (float)(-offsetY + getHeight()) / currentScale;
		
		return rect;
		
		
		
	}
	
	/**
	 * リサイズされた場合
	 */
	public void ReSze()
	{

	
		// Records the current height. 50 ms later, it shifts offsetY by the height change when
		// winRY*currentScale is below offsetY plus half the new height. It then rebuilds the
		// matrix and queues tiles. Example: a height change from 600 to 1000 adds 400 to offsetY
		// before fitTrans clamps it.
		synchronized(matrix){
			
			
			// 画面回転する場合ちょっと間遅くする
			preHeight = getHeight();
			Runnable drawTask = new Runnable()
			{
				public void run()
				{

				   	 	if ((winRY * currentScale) < (offsetY + getHeight() /2) )
				   	 	{
				   	 		// 縦画面から横画面に直す場合自動的に高さを合わせる。
				   	 		offsetY += (float) getHeight() - preHeight;
				   	 	}
				   	 	
				   	 	matrix.reset();
				   	 	matrix.postScale(currentScale, currentScale);
						fitTrans();
				   	 	matrix.postTranslate(offsetX, offsetY);

						updateImage(fileName);
					   	invalidate();

				}
			};
			
			postDelayed(drawTask, 50);
			

		   
		}
		
	}
	 

	
}
