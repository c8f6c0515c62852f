package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shrinks its text size to fit its bounds.
 */
public class AutoFitTextView extends TextView {
    // Interface
    public interface OnTextResizeListener {
        public void onTextResize(TextView textView, float oldSize,
                                 float newSize);
    }

    /**
     * Set by text and size changes and cleared when resizeText finishes; onLayout refits only
     * while it is set or the layout changed.
     */
    private boolean mNeedsResize = false;
    private float mMaxTextSize = 0;
    /**
     * The requested size in px. Each fit starts from this size, never from a previously shrunk
     * one.
     */
    private float mTextSize;

    /**
     * Compared with paint sizes, so it is in px.
     */
    public static final float MIN_TEXT_SIZE = 15;

    // Member
    private float mMinTextSize = MIN_TEXT_SIZE;

    private float mSpacingMult = 1.0f;

    private float mSpacingAdd = 0.0f;

    private boolean mAddEllipsis = true;

    private static final String mEllipsis = "\u2026";

    /**
     * This event will be fired any time resizing occurs.
     */
    private OnTextResizeListener mTextResizeListener;
    private View view;
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Captures the size given by XML or the theme as the starting size.
        mTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        mNeedsResize = true;
        // New text is refitted from the full size, and the cap is reset to it.
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This only flags the change; the refit happens in the next onLayout.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    public void setOnResizeListener(OnTextResizeListener onResizeListener) {
        mTextResizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize returns px, so mTextSize is in px whatever unit was passed.
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        // Kept so the off-screen StaticLayout measures with the same spacing as the view.
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Set the upper text size limit and invalidate the view.
     *
     * @param maxTextSize
     */
    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit.
     *
     * @return
     */
    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit.
     *
     * @return
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * Set flag to add ellipsis to text that overflows at the smallest text size. Default is
     * 'true'.
     *
     * @param addEllipsis
     */
    public void setAddEllipsis(boolean addEllipsis) {
        mAddEllipsis = addEllipsis;
    }

    /**
     * Return flag to add ellipsis to text that overflows at the smallest text size.
     *
     * @return
     */
    public boolean getAddEllipsis() {
        return mAddEllipsis;
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize() {
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // This replaces any cap set through setMaxTextSize with the original size.
            mMaxTextSize = mTextSize;
        }
    }

    /**
     * Resize the text to the laid-out bounds, leaving room for twice the width of the attached view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
        int dmeasuredWidth=0;
        if (view!=null)
        {
            // Twice the attached view's width is reserved out of the available width; an
            // unmeasured view reserves 0.
            dmeasuredWidth = view.getMeasuredWidth() * 2;
        }

        // Resizing before super.onLayout lets the new size apply in this same pass.
        if (changed || mNeedsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight()-dmeasuredWidth;
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();

            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Resize the text size with the view's current width and height
     */
    public void resizeText() {

        // Plain padding is used here, unlike onLayout's compound padding, so compound drawables
        // are not subtracted.
        final int heightLimit = getHeight() - getPaddingBottom()
                - getPaddingTop();
        final int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();

        resizeText(widthLimit,heightLimit);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param widthLimit
     *            text maximum width
     * @param heightLimit
     *            text maximum height
     */
    public void resizeText(int widthLimit, int heightLimit) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text
        if (text == null || text.length() == 0 || heightLimit <= 0
                || widthLimit <= 0 || mTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        // If there is a max text size set, use the lesser of that and the
        // default text size
        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize,
                mMaxTextSize) : mTextSize;

        // Get the required text height
        int textHeight = getTextHeight(text, textPaint, widthLimit,
                targetTextSize);

        // Steps down 2 px at a time and clamps at the minimum. For example, with a minimum of 15,
        // a size of 30 goes 28, 26 … 16, 15. Each step builds a new StaticLayout, and the loop
        // never runs if the start size is at or below the minimum.
        while (textHeight > heightLimit && targetTextSize > mMinTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
            textHeight = getTextHeight(text, textPaint, widthLimit,
                    targetTextSize);
        }

        // If the text still overflows at the minimum size, cut it and add an ellipsis
        if (mAddEllipsis && targetTextSize == mMinTextSize
                && textHeight > heightLimit) {
            // Make a copy of the original TextPaint object for measuring
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);


            // Create a Static layout for measuring
            StaticLayout layout = new StaticLayout(text, paint,
                    widthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                    mSpacingAdd, false);

            if (layout.getLineCount() > 0) {
                // The line at the bottom edge is only partly visible, so the line above it is the
                // last one kept. If no line fits, the text is cleared.
                int lineCount = layout.getLineForVertical(heightLimit) - 1;

                if (lineCount < 0) {
                    setText("");
                } else {
                    int start = layout.getLineStart(lineCount);
                    int end = layout.getLineEnd(lineCount);
                    float lineWidth = layout.getLineWidth(lineCount);
                    float ellipseWidth = paint.measureText(mEllipsis);

                    // Trim characters off until we have enough room to draw
                    // the ellipsis
                    while (widthLimit < lineWidth + ellipseWidth && end > start) {
                        // Each pass drops a trailing character and remeasures until the line plus
                        // the ellipsis fits widthLimit.
                        lineWidth = paint.measureText(text.subSequence(
                                start, --end + 1).toString());

                    }
                    // setText re-enters onTextChanged, which restores the original size; the
                    // setTextSize call below reapplies the fitted size.
                    setText(text.subSequence(0, end) + mEllipsis);
                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        // and invalidate the layout as a side effect
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        // Reapplies the stored spacing after the size change.
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // Notify the listener if registered
        if (mTextResizeListener != null) {
            // Both sizes are in px.
            mTextResizeListener.onTextResize(this, oldTextSize,
                    targetTextSize);
        }

        // Reset force resize flag
        mNeedsResize = false;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring
    private int getTextHeight(CharSequence source, TextPaint paint,
                              int width, float textSize) {
        // Update the text paint object
        TextPaint paintCopy = new TextPaint(paint);
        // The search measures on a copy, so the view's own paint keeps its size until the final
        // setTextSize.
        paintCopy.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout layout = new StaticLayout(source, paintCopy, width,
                Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
        return layout.getHeight();
    }
}
