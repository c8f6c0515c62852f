/*
 * Lets the user reorder rows by dragging a handle, using dragFrom as the single marker of whether
 * a drag is running (INVALID_POSITION means none). A touch-down that lands on a visible handle is
 * taken by onInterceptTouchEvent through startDrag, which snapshots the row into a bitmap and
 * hides the row. Moves then reach onTouchEvent, which tracks the finger, updates the target row
 * and scrolls near the edges. dispatchDraw keeps the source row hidden and paints the snapshot
 * under the finger. Lifting the finger calls drop, and a cancelled gesture calls endDrag, which
 * discards the drag.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * 並べ替えできるブックマークリスト<br>
 * A row whose drag handle (R.id.imgDrag) is visible, which DT01300DeletableAdapter does in edit
 * mode only, can be dragged by that handle. The row follows the finger and is dropped on the row
 * under it: the adapter removes the item, inserts it at the new position and writes the bookmark
 * file.
 */
public class DT01300DragListView extends ListView {

    /**
     * 移動中の行のイメージ
     */
    private Bitmap dragBitmap;
    /**
     * 移動中の行(移動の間は隠す)
     */
    private View dragView;
    /**
     * 移動元の位置
     */
    private int dragFrom = INVALID_POSITION;
    /**
     * 移動先の位置
     */
    private int dragTo = INVALID_POSITION;
    /**
     * 指の位置から行の上端までの距離
     */
    private int dragOffsetY;
    /**
     * 指の位置
     */
    private int dragY;
    /**
     * Its alpha is set to 200 when a drag starts, so the floating row is drawn partly transparent
     * over the rows beneath it.
     */
    private final Paint dragPaint = new Paint();
    private final Rect handleRect = new Rect();

    public DT01300DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on the down event makes the list keep the whole gesture, so the row
        // itself gets no click and the following events go to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 並べ替えボタンが押されたら移動を始める
     * @return 移動を始めた場合true
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // getChildAt indexes only the rows on screen, so the adapter position is shifted by the
        // first visible one: position 12 with row 10 at the top gives child 2.
        View row = getChildAt(position - getFirstVisiblePosition());
        // Rows hidden by the DT01500 filter are empty layouts without a handle.
        View handle = row.findViewById(R.id.imgDrag);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The drawing rect is in the handle's own coordinates, and the offset call moves it into
        // list coordinates so it can be tested against the touch point.
        handle.getDrawingRect(handleRect);
        offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains(x, y)) {
            return false;
        }
        dragFrom = position;
        dragTo = position;
        dragView = row;
        // Keeps the grab point under the finger: a row with its top at 100 touched at 130 gives
        // 30, so with the finger at 250 the image top is drawn at 220.
        dragOffsetY = y - row.getTop();
        dragY = y;
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        row.setVisibility(View.INVISIBLE);
        dragPaint.setAlpha(200);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag running, scrolling and clicks behave as in a plain ListView.
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            dragY = (int) ev.getY();
            // The x is fixed at the middle of the list so any horizontal finger position finds a
            // row; over a gap or past the last row the previous target is kept.
            int position = pointToPosition(getWidth() / 2, dragY);
            if (position != INVALID_POSITION) {
                dragTo = position;
            }
            // Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
            int edge = getHeight() / 6;
            // Each move inside the top or bottom sixth scrolls by half a row height; with a height
            // of 600 the bands are 100 pixels each.
            if (dragY < edge) {
                smoothScrollBy(-dragBitmap.getHeight() / 2, 0);
            } else if (dragY > getHeight() - edge) {
                smoothScrollBy(dragBitmap.getHeight() / 2, 0);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            drop();
            break;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            break;
        default:
            break;
        }
        // Every event is consumed while a drag runs, so the list does not also scroll or fling.
        return true;
    }

    /**
     * 移動先に置き、ブックマークを保存する
     */
    private void drop() {
        // The positions are copied first because endDrag resets both fields to INVALID_POSITION.
        int from = dragFrom;
        int to = dragTo;
        endDrag();
        // Dropping a row back on its own place writes nothing.
        if (from != to) {
            // The cast requires the list's adapter to be a DT01300DeletableAdapter.
            DT01300DeletableAdapter adapter = (DT01300DeletableAdapter) getAdapter();
            Object item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
            adapter.writeData();
        }
    }

    /**
     * Shows the hidden row again and clears every drag field; invalidate removes the floating
     * image from the screen.
     */
    private void endDrag() {
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        }
        dragView = null;
        dragBitmap = null;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (dragBitmap != null) {
            // 行のビューは再利用されるので、移動元の位置にある行だけを隠す
            View row = getChildAt(dragFrom - getFirstVisiblePosition());
            if (dragView != null && dragView != row) {
                dragView.setVisibility(View.VISIBLE);
            }
            if (row != null) {
                row.setVisibility(View.INVISIBLE);
            }
            dragView = row;
            // スクロール中も移動先を更新する
            int position = pointToPosition(getWidth() / 2, dragY);
            if (position != INVALID_POSITION) {
                dragTo = position;
            }
        }
        // Rows are drawn first so the snapshot ends up on top of them.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
        }
    }
}
