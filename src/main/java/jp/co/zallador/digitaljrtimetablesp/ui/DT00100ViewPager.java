/*
 * ViewPager whose swiping can be turned off with setScrollable(false). When off, both touch hooks
 * return false, so the pager neither intercepts nor handles drags, and its children still receive
 * their touches.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * DT00100
 * ViewPager whose swiping can be turned off
 *
 */
public class DT00100ViewPager extends ViewPager{

    public DT00100ViewPager(Context context) {
        super(context);
    }

    public DT00100ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to true, so the pager swipes normally until it is disabled.
     */
    private boolean isScrollable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollable) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isScrollable) return false;
        return super.onInterceptTouchEvent(event);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }
}
