/*
 * Draws an image with a red dot on top of it. The dot sits at a default spot until setPosition
 * places it at fractions of the view's width and height.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class MiniMapImageView extends ImageView {

    /**
     * X座標
     */
    private float mX = 100;
    /**
     * Y座標
     */
    private float mY = 100;
    /**
     * ペイント情報
     */
    private Paint paint;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public MiniMapImageView(Context context) {
        super(context);
        // The constructors move the default dot to 75dp by 55dp, replacing the field values of
        // 100.
        mX = CommonUtility.getPixelsFromDP(75, getContext());
        mY = CommonUtility.getPixelsFromDP(55, getContext());
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF0000"));
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public MiniMapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mX = CommonUtility.getPixelsFromDP(75, getContext());
        mY = CommonUtility.getPixelsFromDP(55, getContext());
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF0000"));
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The dot is drawn after the image so that the 5dp circle sits on top.
        canvas.drawCircle(mX, mY, CommonUtility.getPixelsFromDP(5, getContext()), paint);
    }

    /**
     * 座標を指定して円を描く
     * @param x X座標(幅に対する比率)
     * @param y Y座標(高さに対する比率)
     */
    public void setPosition(float x, float y){
        // Example: x 0.5 on a view 300 pixels wide puts the dot at 150. Before layout the size is
        // zero, so the dot goes to the top-left corner.
        mX = x * this.getWidth();
        mY = y * this.getHeight();
        invalidate();
    }
}
