package jp.co.zallador.digitaljrtimetablesp.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.WheelViewAdapter;

/**
 * ホイール選択ビュー<br>
 * The current item sits in the middle with visibleItems rows shown. Dragging moves the items; once
 * an item passes the middle by half its height it becomes the current item, and every change is
 * told to the changing listeners. A fling keeps scrolling, and the wheel then settles on the item
 * nearest the middle. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /**
     * 既定の表示項目数
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * 中央に戻す時間(ms)
     */
    private static final int JUSTIFY_DURATION = 200;

    private int visibleItems = DEF_VISIBLE_ITEMS;
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * 現在の項目の中央からのずれ(px)。正で下へずれている。
     */
    private int scrollingOffset = 0;

    /**
     * Holds the item views around the current item; it is measured and drawn by this view and is
     * never attached to a window, so buildItems runs the items' pre-draw step itself.
     */
    private final LinearLayout itemsLayout;
    /**
     * Child of itemsLayout that shows the current item, or null.
     */
    private View currentView;
    private final List<View> recycledViews = new ArrayList<View>();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    /**
     * 指の位置のうち、項目の移動に使った分(移動ごとの端数を捨てないため)
     */
    private float lastTouchY;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                lastTouchY = e.getY();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                int dy = Math.round(e2.getY() - lastTouchY);
                lastTouchY += dy;
                scrollItems(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * 表示項目数を設定する
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * アダプタを設定する
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    /**
     * @return 現在の項目番号
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 現在の項目を設定する。範囲外(例えば-1)は無視する。
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    /**
     * @param isCyclic trueで最後の次を最初にする
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /**
     * 項目変更のリスナーを追加する
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * アダプタのデータが変わった後に描き直す
     * @param clearCaches trueで作成済みの項目Viewを捨てる
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            itemsLayout.removeAllViews();
            recycledViews.clear();
            currentView = null;
        }
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Makes index (wrapped when cyclic) the current item and tells the listeners.
     */
    private void changeItem(int index) {
        int count = getItemsCount();
        index = ((index % count) + count) % count;
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * Moves the items by dy pixels (down when positive), changing the current item each time an
     * item passes the middle by half its height. A wheel that is not cyclic stops at its ends.
     */
    private void scrollItems(int dy) {
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += dy;
        while (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
            scrollingOffset -= itemHeight;
            changeItem(currentItem - 1);
        }
        while (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
            scrollingOffset += itemHeight;
            changeItem(currentItem + 1);
        }
        if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * 中央の項目にぴったり合わせる
     */
    private void justify() {
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Puts the views of the items around the current one into itemsLayout and lays them out for
     * the given width.
     */
    private void buildItems(int widthMeasureSpec) {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycledViews.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        currentView = null;
        int count = getItemsCount();
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            int index = i;
            if (isCyclic && count > 0) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(0);
            View view = viewAdapter.getItem(index, convertView, itemsLayout);
            itemsLayout.addView(view);
            if (i == currentItem) {
                currentView = view;
            }
        }
        itemsLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        // With no window the items' pre-draw step never runs: a single-line TextView scrolls its
        // text into view there.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).getViewTreeObserver().dispatchOnPreDraw();
        }
    }

    private int getItemHeight() {
        if (currentView != null) {
            return currentView.getHeight();
        }
        if (itemsLayout.getChildCount() > 0) {
            return itemsLayout.getChildAt(0).getHeight();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        buildItems(widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        int itemHeight = getItemHeight();
        int center = getHeight() / 2;
        if (currentView != null) {
            canvas.save();
            canvas.translate(0, center - itemHeight / 2 - currentView.getTop() + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // 選択枠
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }
}
