/*
 * Drives DT03100's train-number search through its own views: type a number, pick a day type from
 * the popup that the class button opens, and press search. It then checks the header, the result
 * rows, the screen a row opens, and the alerts for a number with no train and for a blank number.
 * Each test sets up a new activity, and search() calls TestSupport.idle(0) before any assertion
 * runs.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DT03100Test {

    private DT03100 open() {
        // TestSupport.context() is called before the activity is built, and its return value is
        // dropped.
        TestSupport.context();
        return Robolectric.buildActivity(DT03100.class).setup().get();
    }

    /** Types the number, picks the day type in the popup and searches. */
    private static void search(DT03100 screen, String number, int dayType) {
        ((EditText) screen.findViewById(R.id.dt03100_freeword)).setText(number);
        screen.findViewById(R.id.dt03100_btnClass).performClick();
        // Robolectric's application shadow returns the most recent PopupWindow, which here is the
        // one the class button just opened. Its android.R.id.list holds the day types, so dayType
        // is passed as both the position and the id of the clicked item.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(android.R.id.list)).performItemClick(null, dayType, dayType);
        screen.findViewById(R.id.btn_search).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void trainRowOpensItsSectionForAllDays() {
        DT03100 screen = open();
        search(screen, "103", 1);
        // Day type 1 shows as 平日 on the class button, and the same word ends the row label below.
        assertEquals("平日", ((TextView) screen.findViewById(R.id.dt03100_btnClass)).getText().toString());
        assertEquals("103", ((TextView) screen.findViewById(R.id.dt03100_road_header)).getText().toString());
        ListView list = screen.findViewById(R.id.dt03100_ListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("みどり線 港町方面　平日",
                ((TextView) row.findViewById(R.id.dt03100_road_child)).getText().toString());

        row.performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00900.class.getName(), next.getComponent().getClassName());
        // The row opens DT00900 with its section, train id and date=0, and with isAllDay set. This
        // happens even though the search was for one day type only.
        assertEquals("gamenid=DT00900&senkuid=1100&trainid=T103&date=0", next.getStringExtra("params"));
        assertTrue(next.getBooleanExtra("isAllDay", false));
    }

    @Test
    public void dayTypeGoesToTheEngineAndNoResultClearsTheLastOne() {
        DT03100 screen = open();
        // A hit for 202 first makes the list visible. The empty search that follows can then show
        // that a no-result reply hides the list and the Linear block, instead of leaving the
        // earlier rows on screen.
        search(screen, "202", 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dt03100_ListView).getVisibility());
        // Number 103 gave a row under day type 1 in the test above, but it gives none under day
        // type 2. So the chosen day type has to reach the query.
        search(screen, "103", 2);
        assertEquals("該当する列車はありません。", TestSupport.alertMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.dt03100_ListView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dt03100_Linear).getVisibility());
    }

    @Test
    public void emptyNumberGivesM0090() {
        DT03100 screen = open();
        // The number is a single full-width space, and it is expected to count as empty and give
        // M0090.
        search(screen, "　", 0);
        assertEquals(screen.getString(R.string.M_M0090), TestSupport.alertMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.dt03100_Linear).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dt03100_ListView).getVisibility());
    }
}
