package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that grows to show every row when its height is wrap_content, instead of scrolling
 * itself.
 */
public class MyGridView extends GridView {

    /**
     * 
     * @param context context
     */
    public MyGridView(Context context) {
        super(context);
    }

    /**
     * 
     * @param context context
     * @param attrs attr
     */
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * メジャー。
     * 
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;

        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Set the SpecModes to AT_MOST
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
