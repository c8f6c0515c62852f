/*
 * Checks that DT02600 lists three lines, saves the rows ticked by clicks to its setting file, and
 * shows those rows ticked when the screen is opened again. The saved value is read back through
 * CommonUtility.getStrProperty, using the file and key names from resources, so the assertion
 * reads the same stored string that a freshly set-up DT02600 restores.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/** Line registration for service information (engine JSE02600). */
@RunWith(RobolectricTestRunner.class)
public class DT02600Test {

    @Test
    public void tickedLinesAreStoredAndShownTickedAgain() {
        Context context = TestSupport.context();
        DT02600 screen = Robolectric.buildActivity(DT02600.class).setup().get();
        ListView list = screen.findViewById(R.id.dt02600_listView);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is never ticked below, and rows 1 and 2 are, so the stored string should hold only
        // the later two entries.
        assertEquals("みどり線", list.getAdapter().getItem(0));
        assertEquals("うみかぜ線", list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        // stored in the list's order, whatever the order of the ticks
        assertEquals("1,C1,ひがし線|2,C1,うみかぜ線", CommonUtility.getStrProperty(context,
                R.string.Comm_DT02600_Setting_File, context.getString(R.string.dt02600_unkou_line_info)));

        // This second activity is built from scratch rather than reused. The ticks it shows
        // therefore come from what it restores on setup, not from the first instance's views.
        DT02600 again = Robolectric.buildActivity(DT02600.class).setup().get();
        ListView shown = again.findViewById(R.id.dt02600_listView);
        assertFalse(shown.isItemChecked(0));
        assertTrue(shown.isItemChecked(1));
        assertTrue(shown.isItemChecked(2));
    }
}
