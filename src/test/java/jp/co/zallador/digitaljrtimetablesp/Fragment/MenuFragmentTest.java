/*
 * Drives the slide menu that DT02000 shows from its header, under Robolectric. openMenu builds a
 * fresh DT02000, clicks its menu button and runs the main looper so the menu's grid is in place,
 * and tap clicks the button in one grid cell and returns the intent that click started. The first
 * test checks the target screen and extras of each of the first thirteen cells, and that the
 * fourteenth starts nothing. The second test turns on edit mode, drags the first cell past the
 * second, and checks both the stored order string and that a newly opened menu follows it.
 */
package jp.co.zallador.digitaljrtimetablesp.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00400;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00703;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01100;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02000;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT03100;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/** The slide menu, shown from the header of a screen (DT02000, the last button of the menu). */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /** Opens DT02000 and shows its slide menu; returns the menu's buttons. */
    private static RecyclerView openMenu() {
        DT02000 host = Robolectric.buildActivity(DT02000.class).setup().get();
        host.findViewById(R.id.base_btn_menu).performClick();
        // idle(0) still runs at least one pass of the main looper, so work posted by the click
        // runs before the grid is looked up.
        TestSupport.idle(0);
        return host.findViewById(R.id.flexboxContent);
    }

    /**
     * position is a child index of the RecyclerView, so it matches the adapter position only while
     * every cell is laid out. The 14-child check below holds this for the first test. nextStarted
     * removes the intent it returns, so each tap sees only what its own click started, or null.
     */
    private static Intent tap(RecyclerView grid, int position) {
        grid.getChildAt(position).findViewById(R.id.btn).performClick();
        return TestSupport.nextStarted();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Context context = TestSupport.context();
        // The setting is written before the menu opens, and the DT01100 check below expects it
        // back, unchanged, as the "params" extra.
        CommonUtility.setStrProperty(context, R.string.Comm_DT02600_Setting_File,
                context.getString(R.string.dt02600_unkou_line_info), "1,C1,みどり線|2,C1,うみかぜ線");
        RecyclerView grid = openMenu();
        // Expected targets in grid order for positions 0 to 12; position 13 is the host screen and
        // is checked separately.
        Class<?>[] screens = {DT00500.class, DT00600.class, DT01800.class, DT01500.class, DT01100.class,
                DT00703.class, DT02300.class, DT03100.class, DT00400.class, DT01300.class, DT02500.class,
                DT00300.class, DT01600.class};
        assertEquals(14, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            Intent next = tap(grid, i);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // DT01100 is the one cell whose extras differ. The others carry "slice_menu" and the
            // host's Class.toString(), which is "class " followed by the full class name.
            if (screens[i] == DT01100.class) {
                assertEquals("form_header", next.getStringExtra("menu"));
                assertEquals("1,C1,みどり線|2,C1,うみかぜ線", next.getStringExtra("params"));
            } else {
                assertEquals("slice_menu", next.getStringExtra("menu"));
                assertEquals(DT02000.class.toString(), next.getStringExtra("argument"));
            }
        }
        // the screen showing the menu is not opened again
        assertNull(tap(grid, 13));
    }

    @Test
    public void editModeDragReordersAndTheOrderIsKept() {
        // Called only to start the server; the returned context is not needed here.
        TestSupport.context();
        RecyclerView grid = openMenu();
        // The grid's parent is the menu view, which holds the edit and complete buttons.
        View menu = (View) grid.getParent();
        menu.findViewById(R.id.dt00200_btn_edit).performClick();
        TestSupport.idle(0);
        // in edit mode a tap opens nothing
        assertNull(tap(grid, 1));

        // long-press the first button (DT00500) and drag it past the second one
        View first = grid.getChildAt(0);
        // getLeft and getTop are relative to the grid, so (x, y) is the first cell's centre in the
        // coordinates the grid's touch events use.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock 700 ms with the finger still down lets a long press be
        // recognised before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The target is 1.2 cell widths to the right. For a 100 px cell centred at 50, to is 170.
        float to = x + first.getWidth() * 1.2f;
        // Four moves, each a quarter of the way (80, 110, 140 and 170 in the example above), with
        // the looper run after each so work posted by the drag happens between moves.
        for (int i = 1; i <= 4; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + (to - x) * i / 4, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        menu.findViewById(R.id.dt00200_btn_complete).performClick();

        Context context = TestSupport.context();
        // The first 23 characters are three seven-character ids and two commas, so only the first
        // three entries are compared.
        assertEquals("DT00600,DT00500,DT01800", CommonUtility.getStrProperty(context,
                R.string.Comm_DT00200_Setting_File, context.getString(R.string.Comm_DT00200_menu)).substring(0, 23));
        // the next screen shows the kept order
        RecyclerView next = openMenu();
        // openMenu builds a new DT02000, which reads the stored order, so cell 0 is now DT00600.
        assertEquals(DT00600.class.getName(), tap(next, 0).getComponent().getClassName());
        assertEquals(DT00500.class.getName(), tap(next, 1).getComponent().getClassName());
    }
}
