/*
 * Builds FamilyTable and checks where its TableFixHeaders places cells after scrollTo, finger
 * drags and a zoom-out. The corner stays at the origin, column headers stay on the top edge, row
 * headers stay on the left edge, and body cells move with the scroll. Cells are found by their
 * text among the table's current children, so a cell that is absent from the children is treated
 * as not laid out. Expected sizes come from FamilyTable.dip2px, so the numbers follow the test
 * device's density.
 */
package jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.FamilyTable;

/** The fixed header row and column, through FamilyTable's own layout and adapter. */
@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

    private FamilyTable activity;
    private TableFixHeaders table;
    /** FamilyTable's cell size at its starting zoom level. */
    private int w;
    /**
     * Row height at the starting zoom: 50 dp, converted the same way as w.
     */
    private int h;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FamilyTable.class).setup().get();
        // Runs the main looper's pending tasks, so work posted during setup is done before the
        // table's children and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        table = (TableFixHeaders) activity.findViewById(R.id.table);
        float density = activity.getResources().getDisplayMetrics().density;
        w = activity.dip2px(density, 70);
        h = activity.dip2px(density, 50);
    }

    /** The cell showing the text (FamilyTable's texts: corner "Col1", header "Col3"+(column+2), rows "R"+(row+1)+"-"+(column+2)). */
    private View cell(String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            // Each child is expected to hold an android.R.id.text1 TextView; a child without one
            // would throw here rather than be skipped.
            if (text.equals(((TextView) child.findViewById(android.R.id.text1)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Body cell (row, column) sits where the scroll puts it; its header cells stay at the edges. */
    private void assertPlaced(int row, int column) {
        int x = table.getActualScrollX();
        int y = table.getActualScrollY();
        View body = cell("R" + (row + 1) + "-" + (column + 2));
        // The body starts one cell in, past the row-header column and the header row. For example,
        // with w = 100 and x = 350, column 4 sits at 100 + 400 - 350 = 150.
        assertEquals(w + column * w - x, body.getLeft());
        assertEquals(h + row * h - y, body.getTop());
        View header = cell("Col3" + (column + 2));
        assertEquals(0, header.getTop());
        assertEquals(body.getLeft(), header.getLeft());
        View rowHeader = cell("R" + (row + 1) + "-1");
        assertEquals(0, rowHeader.getLeft());
        assertEquals(body.getTop(), rowHeader.getTop());
        assertEquals(0, cell("Col1").getLeft());
        assertEquals(0, cell("Col1").getTop());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            table.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headersStayWhileScrollToMovesTheBodyWithinItsEdges() {
        assertPlaced(0, 0);

        // At x = 3.5w, column 0 spans -2.5w to -1.5w and column 1 spans -1.5w to -0.5w, both
        // wholly off the left. Their cells Col32 and R2-3 are therefore no longer children. Column
        // 3 starts at 0.5w, half under the row headers, and is still placed.
        table.scrollTo(w * 3 + w / 2, h * 2 + h / 3);
        assertPlaced(3, 4);
        assertPlaced(2, 3);
        assertNull(cell("R2-3"));
        assertNull(cell("Col32"));

        // The scroll clamps to content minus viewport. There are 599 body columns of width w, and
        // the body view is getWidth() - w wide, so at the limit the last cell R100-600 ends
        // exactly on the table's right and bottom edges.
        table.scrollTo(Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        assertEquals(599 * w - (table.getWidth() - w), table.getActualScrollX());
        assertEquals(100 * h - (table.getHeight() - h), table.getActualScrollY());
        View last = cell("R100-600");
        assertEquals(table.getWidth(), last.getRight());
        assertEquals(table.getHeight(), last.getBottom());
        assertPlaced(99, 598);

        // Negative scrolls clamp to 0, which brings the table back to its starting layout.
        table.scrollTo(-50, -50);
        assertEquals(0, table.getActualScrollX());
        assertEquals(0, table.getActualScrollY());
        assertPlaced(0, 0);
    }

    @Test
    public void fingerDragScrollsTheBodyOnlyAndStopsAtTheEdge() {
        // The finger travels w left and 2h up over ten moves 100 ms apart, and the scroll ends
        // exactly at w and 2h. So the body moves by the finger's travel, with no extra glide after
        // the 2000 ms release.
        drag(w * 3, h * 4, w * 2, h * 2);
        assertEquals(w, table.getActualScrollX());
        assertEquals(2 * h, table.getActualScrollY());
        assertPlaced(2, 1);

        // This drag is 2w right and 4h down from scroll (w, 2h), more than the scroll holds, so
        // both axes stop at 0.
        drag(w * 2, h * 2, w * 4, h * 6);
        assertEquals(0, table.getActualScrollX());
        assertEquals(0, table.getActualScrollY());
        assertPlaced(0, 0);
    }

    @Test
    public void zoomKeepsTheScrolledCellAtTheEdge() {
        table.scrollTo(2 * w + 10, 3 * h);
        // After R.id.out the cells become 99 by 71 dp, as dip2px gives below.
        activity.findViewById(R.id.out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        float density = activity.getResources().getDisplayMetrics().density;
        int newW = activity.dip2px(density, 99);
        int newH = activity.dip2px(density, 71);
        // Whole columns scale to newW, and the 10 px into column 2 scales by newW / w with integer
        // division. For example, w = 140 and newW = 198 give 396 + 580 / 140 + 10 = 396 + 4 + 10 =
        // 410.
        assertEquals(2 * newW + 10 * (newW - w) / w + 10, table.getActualScrollX());
        assertEquals(3 * newH, table.getActualScrollY());
        w = newW;
        h = newH;
        assertPlaced(3, 2);
    }
}
