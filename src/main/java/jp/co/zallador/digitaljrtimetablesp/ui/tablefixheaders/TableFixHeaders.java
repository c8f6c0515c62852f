/*
 * Shows a grid whose sizes and views come from a BaseTableAdapter, with index -1 meaning a header.
 * initSizes turns the sizes into prefix-sum arrays. layoutCells uses these arrays with the scroll
 * offsets to find the visible rows and columns, recycle the cells that left, create the new ones,
 * and set the position and drawing order of every child. dispatchTouchEvent records each down and
 * schedules the table's long press. onInterceptTouchEvent takes the gesture from the cells once a
 * drag passes the touch slop, and onTouchEvent scrolls, or starts a Scroller fling that
 * computeScroll plays back. While status is false, moves go to onPointerSeekBar until HIDE_DELAY
 * after the finger lifts.
 */
package jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * 見出し固定テーブル<br>
 * The header row (row -1) stays at the top and the header column (column -1) at the left while the
 * body scrolls both ways. Only the visible cells exist as children; cells that leave the view go to
 * the Recycler by view type and come back as convertView. The scroll offsets are body pixels:
 * scroll (0, 0) shows body cell (0, 0) right under the header row and beside the header column.
 */
public class TableFixHeaders extends ViewGroup {

    /**
     * 横スクロール位置の通知(スライダー用)
     */
    public interface CurrentPosition {
        /**
         * @param position 現在の横スクロール量(px)
         * @param max 横スクロールの最大値(px)
         */
        void onPositionCurent(int position, int max);
    }

    /**
     * 長押し後の指の位置の通知
     */
    public interface onPointerSeekBar {
        /**
         * @param xRaw 画面上のX座標
         * @param yRaw 画面上のY座標
         */
        void setPos(int xRaw, int yRaw);
    }

    /**
     * スクロールの通知
     */
    public interface OnScrollChangedListener {
        /**
         * @param l 横スクロール量(px)
         * @param t 縦スクロール量(px)
         */
        void onScroll(int l, int t);
    }

    /**
     * テーブルの長押し
     */
    public interface OnLongListener {
        /**
         * 本体が長押しされた。座標はテーブル内の位置。
         */
        void onLongClick(float x, float y);

        /**
         * 長押しモードの終了(指を離してから一定時間後)
         */
        void onLongClickEnd();
    }

    /**
     * The table's own long press waits this much longer than a cell's long click, so a cell that
     * handles its long click can cancel it first with removeShowkBarHandler().
     */
    private static final int SHOW_DELAY_EXTRA = 300;

    /**
     * 長押しモードを終えるまでの時間(ms)
     */
    private static final int HIDE_DELAY = 2000;

    /**
     * false while programmatic scrolls must not reach the OnScrollChangedListener.
     */
    public boolean responseScrollChanged = true;

    private BaseTableAdapter adapter;
    /**
     * Created again for each adapter, with one pool per view type that the adapter reports.
     */
    private Recycler recycler;

    private int rowCount;
    private int columnCount;
    private int headerWidth;
    private int headerHeight;
    /**
     * columnStarts[c] is the body x of column c; columnStarts[columnCount] is the body width.
     */
    private int[] columnStarts = new int[1];
    /**
     * rowStarts[r] is the body y of row r; rowStarts[rowCount] is the body height.
     */
    private int[] rowStarts = new int[1];

    /**
     * Scroll offsets in body pixels. clampScroll keeps them within 0..max each time they are
     * applied.
     */
    private int actualScrollX;
    private int actualScrollY;
    /**
     * Set by a data change, so the next layoutCells recycles every cell instead of reusing views
     * that may show old content.
     */
    private boolean needRebuild;

    /**
     * 表示中のセル(行・列のキー)
     */
    private final Map<Long, Cell> cells = new HashMap<Long, Cell>();
    /**
     * Reverse lookup from a child view to its row and column, used by drawChild to choose the
     * clip.
     */
    private final Map<View, Cell> viewCells = new IdentityHashMap<View, Cell>();
    /**
     * Children are kept in row order, so the last child is in the lowest visible row. They are
     * drawn, and so also touched, body first, then the header column, the header row and the
     * corner.
     */
    private int[] drawOrder = new int[0];

    private OnScrollChangedListener onScrollChangedListener;
    private CurrentPosition positionCurrent;
    private onPointerSeekBar pointerSeekBar;
    private OnLongListener onLongListener;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * -1 makes sure the first reportPosition call always reaches the listener.
     */
    private int reportedPosition = -1;
    private int reportedMax = -1;

    private final Scroller flinger;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * Position at ACTION_DOWN, used for the slop test and as the table position given to the long
     * press.
     */
    private float downX;
    private float downY;
    /**
     * The finger point the body has already been scrolled to, so each move scrolls only the new
     * distance.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Set by a second finger, and it blocks drag scrolling and the fling until the next
     * ACTION_DOWN.
     */
    private boolean multiTouch;
    /**
     * true: 通常のタッチ、false: 長押しモード(指の位置をonPointerSeekBarへ送る)
     */
    private boolean status = true;

    private final DataSetObserver tableObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Sizes are recomputed at once, but views are rebuilt on the next layout through
            // needRebuild.
            initSizes();
            needRebuild = true;
            requestLayout();
            invalidate();
        }
    };

    private final Runnable showSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Enters long-press mode. Clearing dragging stops scrolling, so later moves go to
            // onPointerSeekBar instead. It is posted only while onLongListener was set.
            status = false;
            dragging = false;
            onLongListener.onLongClick(downX, downY);
        }
    };

    private final Runnable hideSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked for null here because the end of the mode can fire well after the listener
            // was changed.
            if (onLongListener != null) {
                onLongListener.onLongClickEnd();
            }
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flinger = new Scroller(context);
        // Without this, getChildDrawingOrder and drawOrder would not be used.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * アダプタを設定し、左上から表示する
     */
    public void setAdapter(BaseTableAdapter adapter) {
        // The scroll is reset before initAdapter so the first layout shows the top-left.
        // setCustomerInitAdapter skips this step.
        actualScrollX = 0;
        actualScrollY = 0;
        initAdapter(adapter);
    }

    /**
     * アダプタを設定し直す。setCurrentScrollX/Yで指定したスクロール位置は保つ。
     */
    public void setCustomerInitAdapter(BaseTableAdapter adapter) {
        initAdapter(adapter);
    }

    private void initAdapter(BaseTableAdapter adapter) {
        // Unregistered so that changes in the old adapter no longer rebuild this table.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(tableObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(tableObserver);
        // The old adapter's view types may differ, so old views are not reused. They are dropped
        // with the children below.
        recycler = new Recycler(adapter.getViewTypeCount());
        removeAllViewsInLayout();
        cells.clear();
        viewCells.clear();
        drawOrder = new int[0];
        needRebuild = false;
        // Stops a fling that belonged to the previous content.
        flinger.forceFinished(true);
        initSizes();
        requestLayout();
        invalidate();
    }

    private void initSizes() {
        rowCount = adapter.getRowCount();
        columnCount = adapter.getColumnCount();
        headerWidth = adapter.getWidth(-1);
        headerHeight = adapter.getHeight(-1);
        // Prefix sums. For example, widths 50, 80 and 60 give {0, 50, 130, 190}: column 2 spans
        // 130..190 and the body is 190 wide.
        columnStarts = new int[columnCount + 1];
        for (int i = 0; i < columnCount; i++) {
            columnStarts[i + 1] = columnStarts[i] + adapter.getWidth(i);
        }
        rowStarts = new int[rowCount + 1];
        for (int i = 0; i < rowCount; i++) {
            rowStarts[i + 1] = rowStarts[i] + adapter.getHeight(i);
        }
    }

    /**
     * 縦横比を設定する
     */
    public void setWh(double wh) {
        // セルの大きさはアダプタが返すため、ここで使う値は無い
    }

    public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        this.scaleGestureDetector = scaleGestureDetector;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public void setonPointerSeekBar(onPointerSeekBar pointerSeekBar) {
        this.pointerSeekBar = pointerSeekBar;
    }

    public void setPositionCurrent(CurrentPosition positionCurrent) {
        this.positionCurrent = positionCurrent;
        // The next position report goes to the new listener even if the values are unchanged.
        reportedPosition = -1;
        reportedMax = -1;
    }

    public void _setOnLongClickLintener(OnLongListener onLongListener) {
        this.onLongListener = onLongListener;
    }

    public int getActualScrollX() {
        return actualScrollX;
    }

    public int getActualScrollY() {
        return actualScrollY;
    }

    public int getCurrentScrollX() {
        return actualScrollX;
    }

    public int getCurrentScrollY() {
        return actualScrollY;
    }

    /**
     * 次のsetCustomerInitAdapterで使う横スクロール位置
     */
    public void setCurrentScrollX(int currentScrollX) {
        // Stored without clamping or layout. It is clamped when layoutCells or scrollTo next runs.
        this.actualScrollX = currentScrollX;
    }

    /**
     * 次のsetCustomerInitAdapterで使う縦スクロール位置
     */
    public void setCurrentScrollY(int currentScrollY) {
        this.actualScrollY = currentScrollY;
    }

    /**
     * スライダーの値(px)まで横にスクロールする
     */
    public void setSeekBarScroll(int x) {
        // Goes through scrollTo, so it is clamped and reported to the OnScrollChangedListener
        // while responseScrollChanged is true.
        scrollTo(x, actualScrollY);
    }

    /**
     * 長押しモードの終了を(指を離してから)一定時間後に予約し直す
     */
    public void resetHideSeekBarHandler() {
        removeCallbacks(hideSeekBarRunnable);
        // Earlier pending ends are removed first, so only one end of the mode is ever pending.
        postDelayed(hideSeekBarRunnable, HIDE_DELAY);
    }

    public void removeHidekBarHandler() {
        removeCallbacks(hideSeekBarRunnable);
    }

    /**
     * 待機中のテーブル長押しを取り消す(セル自身が長押しを処理した時)
     */
    public void removeShowkBarHandler() {
        removeCallbacks(showSeekBarRunnable);
    }

    /**
     * @param status true で通常のタッチに戻す
     */
    public void setSTATUS(boolean status) {
        this.status = status;
    }

    /**
     * フリングを止める
     */
    public void setFlingerFinished() {
        flinger.forceFinished(true);
    }

    /**
     * Scrolls the body to the absolute position (x, y), kept between 0 and the maximum. The
     * OnScrollChangedListener hears of it only while responseScrollChanged is true.
     */
    @Override
    public void scrollTo(int x, int y) {
        int oldX = actualScrollX;
        int oldY = actualScrollY;
        actualScrollX = x;
        actualScrollY = y;
        clampScroll();
        // When clamping leaves the position unchanged, for example when dragging at an edge,
        // neither layout nor listeners run.
        if (oldX == actualScrollX && oldY == actualScrollY) {
            return;
        }
        // Before the first layout, the value is only stored, and onLayout places the cells later.
        if (isLaidOut()) {
            layoutCells();
        }
        if (responseScrollChanged && onScrollChangedListener != null) {
            onScrollChangedListener.onScroll(actualScrollX, actualScrollY);
        }
        reportPosition();
    }

    private int getMaxScrollX() {
        // Body width minus the visible body width. For example, a body of 190 in a view 150 wide
        // with a 40 px header allows 190 - 110 = 80. A narrower body gives 0.
        return Math.max(0, columnStarts[columnCount] - (getWidth() - headerWidth));
    }

    private int getMaxScrollY() {
        return Math.max(0, rowStarts[rowCount] - (getHeight() - headerHeight));
    }

    private void clampScroll() {
        actualScrollX = Math.max(0, Math.min(actualScrollX, getMaxScrollX()));
        actualScrollY = Math.max(0, Math.min(actualScrollY, getMaxScrollY()));
    }

    private void reportPosition() {
        // With no width yet, getMaxScrollX would count the whole body as scrollable, so nothing is
        // reported.
        if (positionCurrent == null || getWidth() == 0) {
            return;
        }
        int max = getMaxScrollX();
        if (actualScrollX != reportedPosition || max != reportedMax) {
            reportedPosition = actualScrollX;
            reportedMax = max;
            positionCurrent.onPositionCurent(actualScrollX, max);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the full table size, and resolveSize then limits it to what the parent allows.
        int width = headerWidth + columnStarts[columnCount];
        int height = headerHeight + rowStarts[rowCount];
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCells();
        reportPosition();
    }

    /**
     * Makes the children match the visible cells: recycles the cells that left the view, creates
     * the new ones and places all of them for the current scroll.
     */
    private void layoutCells() {
        if (adapter == null) {
            return;
        }
        if (needRebuild) {
            recycleAll();
            needRebuild = false;
        }
        // Clamped again because the view or the data may have shrunk since the last scroll.
        clampScroll();
        int firstRow = firstVisible(rowStarts, rowCount, actualScrollY);
        // With rowStarts {0, 30, 60, 90}, scroll 45 and a visible body 40 high (end 85),
        // firstVisible gives 1 and lastVisible gives 2.
        int lastRow = lastVisible(rowStarts, rowCount, firstRow, actualScrollY + getHeight() - headerHeight);
        int firstColumn = firstVisible(columnStarts, columnCount, actualScrollX);
        int lastColumn = lastVisible(columnStarts, columnCount, firstColumn, actualScrollX + getWidth() - headerWidth);

        // Body cells outside the range are recycled. A header cell is kept while its column or row
        // is visible, and the corner is always kept.
        Iterator<Map.Entry<Long, Cell>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Cell cell = iterator.next().getValue();
            if (!isShown(cell.row, firstRow, lastRow) || !isShown(cell.column, firstColumn, lastColumn)) {
                removeViewInLayout(cell.view);
                recycle(cell);
                iterator.remove();
            }
        }

        // All children are detached and then attached again in the order the loop visits them, so
        // each child index equals the index recorded for drawOrder.
        detachAllViewsFromParent();
        List<Integer> bodies = new ArrayList<Integer>();
        List<Integer> rowHeaders = new ArrayList<Integer>();
        List<Integer> columnHeaders = new ArrayList<Integer>();
        List<Integer> corner = new ArrayList<Integer>();
        int index = 0;
        // Visits the header row (-1) first, then jumps to firstRow. When lastRow is firstRow - 1,
        // only the header row is laid out.
        for (int row = -1; row <= lastRow; row = (row == -1 ? firstRow : row + 1)) {
            for (int column = -1; column <= lastColumn; column = (column == -1 ? firstColumn : column + 1)) {
                int width = column == -1 ? headerWidth : columnStarts[column + 1] - columnStarts[column];
                int height = row == -1 ? headerHeight : rowStarts[row + 1] - rowStarts[row];
                long key = key(row, column);
                Cell cell = cells.get(key);
                if (cell == null) {
                    cell = makeCell(row, column, width, height);
                    // A null view from the adapter adds no child and does not advance index, so
                    // drawOrder still matches the children.
                    if (cell == null) {
                        continue;
                    }
                    // A recycled view keeps the layout params it already had.
                    LayoutParams params = cell.view.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                    }
                    addViewInLayout(cell.view, -1, params, true);
                    cells.put(key, cell);
                    viewCells.put(cell.view, cell);
                } else {
                    // A kept cell is not measured again. After a data change, needRebuild has
                    // already recycled it.
                    attachViewToParent(cell.view, -1, cell.view.getLayoutParams());
                }
                // Headers sit at 0, and body cells are shifted by the header minus the scroll. For
                // example, header 40, column start 130 and scroll 80 give left 90.
                int left = column == -1 ? 0 : headerWidth + columnStarts[column] - actualScrollX;
                int top = row == -1 ? 0 : headerHeight + rowStarts[row] - actualScrollY;
                cell.view.layout(left, top, left + width, top + height);
                if (row == -1 && column == -1) {
                    corner.add(index);
                } else if (row == -1) {
                    columnHeaders.add(index);
                } else if (column == -1) {
                    rowHeaders.add(index);
                } else {
                    bodies.add(index);
                }
                index++;
            }
        }
        // Body, then header column, then header row, then corner. Later groups are drawn over
        // earlier ones, so headers cover body cells that scroll under them.
        bodies.addAll(rowHeaders);
        bodies.addAll(columnHeaders);
        bodies.addAll(corner);
        drawOrder = new int[bodies.size()];
        for (int i = 0; i < drawOrder.length; i++) {
            drawOrder[i] = bodies.get(i);
        }
        invalidate();
    }

    private Cell makeCell(int row, int column, int width, int height) {
        int type = adapter.getItemViewType(row, column);
        // The pool gives a view of this type for reuse, or null, and the adapter may return it or
        // a new view.
        View view = adapter.getView(row, column, recycler.getRecycledView(type), this);
        if (view == null) {
            return null;
        }
        // Each cell is measured exactly to its column width and row height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return new Cell(view, row, column, type);
    }

    private void recycle(Cell cell) {
        viewCells.remove(cell.view);
        recycler.addRecycledView(cell.view, cell.type);
    }

    private void recycleAll() {
        // The children are removed before recycling, so recycled views have no parent.
        removeAllViewsInLayout();
        for (Cell cell : cells.values()) {
            recycle(cell);
        }
        cells.clear();
        drawOrder = new int[0];
    }

    /**
     * 最初に見えている行(列)
     */
    private static int firstVisible(int[] starts, int count, int scroll) {
        int i = 0;
        // Returns the first index whose end is past the scroll. For example, with {0, 30, 60, 90}
        // and scroll 45 it returns 1.
        while (i < count && starts[i + 1] <= scroll) {
            i++;
        }
        return i;
    }

    /**
     * 最後に見えている行(列)。見えるものがなければ first - 1。
     */
    private static int lastVisible(int[] starts, int count, int first, int end) {
        int i = first - 1;
        // Moves forward while the next item starts before end, and stops at count - 1.
        while (i + 1 < count && starts[i + 1] < end) {
            i++;
        }
        return i;
    }

    private static boolean isShown(int index, int first, int last) {
        // A header index of -1 always counts as shown in that direction.
        return index == -1 || (index >= first && index <= last);
    }

    private static long key(int row, int column) {
        // Puts row + 1 in the high 32 bits and column + 1 in the low bits. The +1 keeps -1 from
        // sign-extending over the row bits, so (-1, -1) gives 0 and (0, 2) gives (1 << 32) | 3.
        return ((long) (row + 1) << 32) | (column + 1);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // If children were added or removed since the last layoutCells, the stored order no longer
        // fits, so the natural order is used.
        if (drawOrder.length != childCount) {
            return drawingPosition;
        }
        return drawOrder[drawingPosition];
    }

    /**
     * Clips each cell to its own area, so body cells never show under the header row or column,
     * and header cells never show under the corner.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Cell cell = viewCells.get(child);
        // The corner is drawn last, over everything, so it needs no clip.
        if (cell == null || (cell.row == -1 && cell.column == -1)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        // The left edge is headerWidth for all but the header column, and the top is headerHeight
        // for all but the header row. So a header row cell never draws into the corner.
        canvas.clipRect(cell.column == -1 ? 0 : headerWidth, cell.row == -1 ? 0 : headerHeight, getWidth(), getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    public void computeScroll() {
        if (flinger.computeScrollOffset()) {
            scrollTo(flinger.getCurrX(), flinger.getCurrY());
            // Keeps computeScroll running each frame until the Scroller finishes.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called before children see the event, so a pinch is noticed even when a cell handles the
        // touch.
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            velocityTracker.clear();
            downX = ev.getX();
            downY = ev.getY();
            lastX = downX;
            lastY = downY;
            multiTouch = false;
            // A touch during a fling stops it and is kept by the table.
            dragging = !flinger.isFinished();
            // Runs after dragging reads isFinished, so a touch during a fling still counts as
            // dragging.
            flinger.forceFinished(true);
            // In long-press mode, a new down cancels the pending end, so the mode stays on while
            // the user touches again.
            if (!status) {
                removeCallbacks(hideSeekBarRunnable);
            } else if (onLongListener != null && downX >= headerWidth && downY >= headerHeight) {
                // Only a long press on the body starts the long-press mode, not one on the headers.
                postDelayed(showSeekBarRunnable, ViewConfiguration.getLongPressTimeout() + SHOW_DELAY_EXTRA);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            multiTouch = true;
            // A second finger cancels a pending long press.
            removeCallbacks(showSeekBarRunnable);
            break;
        default:
            break;
        }
        // Every event feeds the velocity tracker, including those the children handle, so the
        // fling speed uses the whole gesture.
        velocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Taken at once when stopping a fling or in long-press mode, so cells do not get a
            // tap.
            return dragging || !status;
        case MotionEvent.ACTION_MOVE:
            if (!status || multiTouch) {
                return true;
            }
            // Once the slop is passed, the table takes the gesture from the child, and the child
            // gets ACTION_CANCEL.
            if (!dragging && isBeyondSlop(ev)) {
                startDrag();
            }
            return dragging;
        case MotionEvent.ACTION_UP:
            if (!status) {
                // Lifting the finger in long-press mode schedules the end of the mode HIDE_DELAY
                // later.
                resetHideSeekBarHandler();
                return true;
            }
            removeCallbacks(showSeekBarRunnable);
            return false;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(showSeekBarRunnable);
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (!status) {
                if (pointerSeekBar != null) {
                    // Raw screen coordinates are sent, not table coordinates.
                    pointerSeekBar.setPos((int) ev.getRawX(), (int) ev.getRawY());
                }
                return true;
            }
            if (multiTouch) {
                return true;
            }
            if (!dragging && isBeyondSlop(ev)) {
                startDrag();
            }
            if (dragging) {
                // The rounding remainder stays in lastX/lastY, so the body keeps up with the finger.
                int dx = Math.round(lastX - ev.getX());
                // For example, lastX 100 and x 97.6 give dx = round(2.4) = 2, so lastX becomes 98
                // and the 0.4 carries over to the next move.
                int dy = Math.round(lastY - ev.getY());
                scrollTo(actualScrollX + dx, actualScrollY + dy);
                lastX -= dx;
                lastY -= dy;
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!status) {
                resetHideSeekBarHandler();
                return true;
            }
            removeCallbacks(showSeekBarRunnable);
            if (dragging && !multiTouch) {
                // Units of 1000 give pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                    // The velocity is negated because the body scrolls against the finger. The
                    // bounds 0..max stop the fling at the edges.
                    flinger.fling(actualScrollX, actualScrollY, -velocityX, -velocityY, 0, getMaxScrollX(), 0,
                            getMaxScrollY());
                    // Starts the computeScroll calls that play the fling back.
                    postInvalidateOnAnimation();
                }
            }
            dragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(showSeekBarRunnable);
            dragging = false;
            return true;
        default:
            return true;
        }
    }

    private boolean isBeyondSlop(MotionEvent ev) {
        return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
    }

    private void startDrag() {
        dragging = true;
        removeCallbacks(showSeekBarRunnable);
        // Stops the parent from taking over the touch while the table drags.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * 表示中のセル
     */
    private static class Cell {
        /**
         * The type is kept so the view goes back to the pool it came from.
         */
        final View view;
        final int row;
        final int column;
        final int type;

        Cell(View view, int row, int column, int type) {
            this.view = view;
            this.row = row;
            this.column = column;
            this.type = type;
        }
    }
}
