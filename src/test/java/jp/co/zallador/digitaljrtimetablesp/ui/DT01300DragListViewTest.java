package jp.co.zallador.digitaljrtimetablesp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01300;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/** Reordering the bookmarks of DT01300 by their drag handles. */
@RunWith(RobolectricTestRunner.class)
public class DT01300DragListViewTest {

    private DT01300DragListView list;

    private String shownOrder() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            order.append(((TextView) list.getChildAt(i).findViewById(R.id.dt01300_title)).getText());
        }
        return order.toString();
    }

    private static String fileOrder(Context context) {
        StringBuilder order = new StringBuilder();
        for (String[] row : CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File)) {
            order.append(row[0]);
        }
        return order.toString();
    }

    /** Where row's drag handle is in edit mode, in the list's coordinates. */
    private Rect handle(int row) {
        View handle = list.getChildAt(row).findViewById(R.id.imgDrag);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(handle, rect);
        return rect;
    }

    /** A finger from the point down (or up) to the middle of the target row. */
    private void drag(int x, int y, int toRow) {
        View target = list.getChildAt(toRow);
        int toY = (target.getTop() + target.getBottom()) / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, MotionEvent.ACTION_MOVE, x,
                    y + (toY - y) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, toY, 0));
        TestSupport.idle(100);
    }

    @Test
    public void handleDragMovesTheRowAndTheFileOnlyInEditMode() {
        Context context = TestSupport.context();
        for (int i = 0; i < 4; i++) {
            CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, new String[] {"t" + i, "b" + i,
                    "DT00700", "gamenid=DT00700&ekiid=" + i, "20240101120000"}, Context.MODE_APPEND);
        }
        DT01300 activity = Robolectric.buildActivity(DT01300.class).setup().get();
        TestSupport.idle(100);
        list = (DT01300DragListView) activity.findViewById(R.id.listView);
        View edit = activity.findViewById(R.id.edit_button);
        edit.performClick();
        TestSupport.idle(100);
        Rect handle = handle(1);

        drag(handle.centerX(), handle.centerY(), 3);
        assertEquals("t0t2t3t1", shownOrder());
        assertEquals("t0t2t3t1", fileOrder(context));

        // Out of edit mode the handle is hidden: the same finger moves nothing.
        edit.performClick();
        TestSupport.idle(100);
        drag(handle.centerX(), handle.centerY(), 3);
        assertEquals("t0t2t3t1", shownOrder());
        assertEquals("t0t2t3t1", fileOrder(context));
    }
}
