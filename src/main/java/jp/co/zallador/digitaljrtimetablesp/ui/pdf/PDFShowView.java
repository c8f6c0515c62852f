/*
 * Shows one page view from the PDFPageAdapter, created in onLayout for displayedViewIndex and
 * sized to fill this view. The pinch and scroll listeners share the scale and translateX/Y fields,
 * and applyTransform turns them into view properties on the child, so zooming never lays the child
 * out again. setAdapter, setDisplayedViewIndex and clearForStop all drop the current child, so the
 * next layout asks the adapter for a new one. Only setDisplayedViewIndex also resets the zoom.
 */
package jp.co.zallador.digitaljrtimetablesp.ui.pdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * PDFページの表示ビュー<br>
 * Shows the displayed page of the adapter fitted to the view. Two fingers zoom it (up to
 * MAX_SCALE) around the point between them, and one finger moves the zoomed page.
 */
public class PDFShowView extends ViewGroup {

    /**
     * 最大拡大率
     */
    private static final float MAX_SCALE = 5.0f;

    private PDFPageAdapter adapter;
    private int displayedViewIndex;
    /**
     * 表示中のページ、またはnull(次のレイアウトで作る)
     */
    private View pageView;
    private float scale = 1.0f;
    private float translateX;
    private float translateY;
    private final ScaleGestureDetector scaleGestureDetector;
    private final GestureDetector gestureDetector;

    public PDFShowView(Context context) {
        super(context);
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamped to 1..MAX_SCALE. For example, scale 4 with a factor of 1.5 gives
                        // 6, which becomes 5.
                        float newScale = Math.max(1.0f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                        // The page point under the fingers stays under them.
                        translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * newScale / scale;
                        // Same rule as for X. With focus 100, translate 0 and scale going from 1
                        // to 2, translateX becomes 100 - 100 * 2 = -100, so page x 100 lands at
                        // -100 + 100 * 2 = 100, still under the fingers.
                        translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * newScale / scale;
                        // Set only after both translations, because they need the old scale in the
                        // ratio newScale / scale.
                        scale = newScale;
                        applyTransform();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old finger position minus the new one, so subtracting it moves
                // the page with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                applyTransform();
                return true;
            }
        });
    }

    /**
     * アダプタを設定する
     */
    public void setAdapter(PDFPageAdapter adapter) {
        this.adapter = adapter;
        // The page from the old adapter is dropped, and the next layout asks the new adapter for
        // one.
        removePage();
    }

    /**
     * 表示するページを設定する
     * @param index ページ番号(0から)
     */
    public void setDisplayedViewIndex(int index) {
        displayedViewIndex = index;
        // A new page starts unzoomed and at the top-left.
        scale = 1.0f;
        translateX = 0;
        translateY = 0;
        removePage();
    }

    /**
     * 画面停止時にページのビットマップを手放す。再表示の時に描き直す。
     */
    public void clearForStop() {
        removePage();
    }

    private void removePage() {
        if (pageView != null) {
            ((ImageView) pageView).setImageBitmap(null);
            removeViewInLayout(pageView);
            pageView = null;
        }
        // The layout pass that follows creates the page again in onLayout.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (pageView != null) {
            // The child always gets exactly this view's size, and zoom is added later through view
            // properties.
            pageView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // A zero width is skipped because the adapter sizes its bitmap from this view's width. An
        // index past the page count shows nothing.
        if (pageView == null && adapter != null && width > 0 && displayedViewIndex < adapter.getCount()) {
            // convertView is null, so this is a new ImageView, and its bitmap arrives later from
            // the adapter's worker thread.
            pageView = adapter.getView(displayedViewIndex, null, this);
            // preventRequestLayout is true, so adding the child here does not trigger another
            // layout pass.
            addViewInLayout(pageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            pageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (pageView != null) {
            pageView.layout(0, 0, width, height);
            // Runs again after each layout, because a new view size changes the allowed
            // translation range.
            applyTransform();
        }
    }

    /**
     * Applies the zoom and the move to the page, kept so that the page always covers the view.
     */
    private void applyTransform() {
        if (pageView == null) {
            return;
        }
        // translateX stays between width - width * scale and 0. For example, width 1000 at scale 2
        // allows -1000..0, and scale 1 forces 0.
        translateX = Math.max(getWidth() - getWidth() * scale, Math.min(translateX, 0));
        translateY = Math.max(getHeight() - getHeight() * scale, Math.min(translateY, 0));
        // With the pivot at the top-left, the translation is exactly where the page's top-left
        // corner is drawn.
        pageView.setPivotX(0);
        pageView.setPivotY(0);
        pageView.setScaleX(scale);
        pageView.setScaleY(scale);
        pageView.setTranslationX(translateX);
        pageView.setTranslationY(translateY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. Scrolling gets events only while no pinch is in
        // progress, so a pinch does not also pan.
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so this view keeps getting the rest of each gesture.
        return true;
    }
}
