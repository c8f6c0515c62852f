/*
 * Robolectric tests for the DT01801 line list, opened with one of the params strings DT01800
 * sends. These are an area (NORMAL), FAVORITE, HISTORY, or start_from with coordinates for nearby
 * lines. Each row names a line with one or two direction buttons, and a tap starts DT00900 with a
 * section id. The star button either adds both directions of a line to the bookmark file or
 * removes both. Tests fill the bookmark or DT00900 history file through CommonUtility before
 * opening the screen, then check both the rows shown and the file.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT01801Test {

    /**
     * Area 1 lists two lines, with みどり線 as row 0 and ひがし線 as row 1, which the tests below rely on.
     */
    private static final String AREA1 = "gamenid=DT01801&areaid=1&areaname=みなと地区&gamen_type=NORMAL";

    /**
     * Kept so that a test can pause and resume the screen it opened.
     */
    private ActivityController<DT01801> controller;

    /** Opens the screen with the params DT01800 sends. */
    private DT01801 open(String params) {
        Intent intent = new Intent(TestSupport.context(), DT01801.class);
        intent.putExtra("params", params);
        controller = Robolectric.buildActivity(DT01801.class, intent).setup();
        return controller.get();
    }

    private static View row(DT01801 screen, int position) {
        // getChildAt reads laid-out children, which match adapter positions while the list is
        // unscrolled.
        return ((ListView) screen.findViewById(R.id.dt01801_listView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(DT01801 screen) {
        return ((ListView) screen.findViewById(R.id.dt01801_listView)).getAdapter().getCount();
    }

    /**
     * Asserts that the next started intent targets DT00900 and returns its params.
     */
    private static String startedParams() {
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00900.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("params");
    }

    /**
     * The name fills both the name and the brief fields. The date is fixed because these tests
     * never read it.
     */
    private static void bookmark(Context context, String name, String type, String info) {
        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File,
                new String[] {name, name, type, info, "20240101000000"}, Context.MODE_APPEND);
    }

    @Test
    public void areaLinesOpenTheirSections() {
        DT01801 screen = open(AREA1);
        // The header shows areaname from the params. The first direction button opens section 1300
        // and the second opens 1301.
        assertEquals("みなと地区", ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
        assertEquals(2, count(screen));
        View row = row(screen, 1);
        assertEquals("ひがし線", text(row, R.id.dt01801_item_textView));
        assertEquals("西原方面", text(row, R.id.dt01801_item_button));
        assertEquals("中川方面", text(row, R.id.dt01801_item_button2));

        row.findViewById(R.id.dt01801_item_button).performClick();
        assertEquals("gamenid=DT00900&senkuid=1300", startedParams());
        // back from the timetable: the list is drawn again and takes the next tap
        controller.pause().resume();
        TestSupport.idle(50);
        row(screen, 1).findViewById(R.id.dt01801_item_button2).performClick();
        assertEquals("gamenid=DT00900&senkuid=1301", startedParams());
    }

    @Test
    public void nearbyLines() {
        Intent intent = new Intent(TestSupport.context(), DT01801.class);
        intent.putExtra("start_from", "DT01800");
        intent.putExtra("latitude", "34.731");
        intent.putExtra("longitude", "137.701");
        // With start_from=DT01800, the screen lists lines near the coordinates under title_dt01800
        // instead of an area name, and only みどり線 is listed.
        DT01801 screen = Robolectric.buildActivity(DT01801.class, intent).setup().get();
        assertEquals(screen.getString(R.string.title_dt01800),
                ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
        assertEquals(1, count(screen));
        assertEquals("みどり線", text(row(screen, 0), R.id.dt01801_item_textView));
        row(screen, 0).findViewById(R.id.dt01801_item_button).performClick();
        assertEquals("gamenid=DT00900&senkuid=1100", startedParams());
    }

    @Test
    public void starSavesBothDirectionsAsFavourites() {
        DT01801 screen = open(AREA1);
        // Starring row 0 asks first. After accepting, both directions are written as two rows:
        // 港町方面 with senkuid 1100, then 緑ヶ丘方面 with 1101.
        row(screen, 0).findViewById(R.id.dt01801_item_btnBookmark).performClick();
        AlertDialog dialog = TestSupport.showingAlert();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);

        List<String[]> rows = CommonUtility.readFileLst(screen, R.string.Comm_BOOKMARK_File);
        assertEquals(2, rows.size());
        // Only the first four fields are compared because the fifth is the date written at save
        // time.
        assertEquals("縦型時刻表＞みどり線-港町方面,縦型時刻表＞みどり線-港町方面,DT00900,gamenid=DT00900&senkuid=1100",
                String.join(",", Arrays.copyOf(rows.get(0), 4)));
        assertEquals("縦型時刻表＞みどり線-緑ヶ丘方面,縦型時刻表＞みどり線-緑ヶ丘方面,DT00900,gamenid=DT00900&senkuid=1101",
                String.join(",", Arrays.copyOf(rows.get(1), 4)));

        // The FAVORITE list shows each bookmark name without its 縦型時刻表＞ prefix and the direction
        // on its own. Tapping the title opens the stored section.
        DT01801 favourites = open("gamenid=DT01801&areaid=&areaname=&gamen_type=FAVORITE");
        assertEquals(2, count(favourites));
        View up = row(favourites, 1);
        assertEquals("みどり線-緑ヶ丘方面", text(up, R.id.dt01801_item_textView));
        assertEquals("緑ヶ丘方面", text(up, R.id.dt01801_direction));
        up.findViewById(R.id.dt01801_item_textView).performClick();
        assertEquals("gamenid=DT00900&senkuid=1101", startedParams());
    }

    @Test
    public void starOnBookmarkedLineRemovesBothDirectionsOnly() {
        Context context = TestSupport.context();
        // Four rows: one station bookmark and three line directions, with both ひがし線 directions
        // saved.
        bookmark(context, "駅時刻表＞中川", "DT00700", "gamenid=DT00700&ekiid=1003");
        bookmark(context, "縦型時刻表＞ひがし線-西原方面", "DT00900", "gamenid=DT00900&senkuid=1300");
        bookmark(context, "縦型時刻表＞みどり線-港町方面", "DT00900", "gamenid=DT00900&senkuid=1100");
        bookmark(context, "縦型時刻表＞ひがし線-中川方面", "DT00900", "gamenid=DT00900&senkuid=1301");
        DT01801 screen = open(AREA1);
        // Starring a line already bookmarked removes both of its rows, 1300 and 1301, and keeps
        // the others in order. The file is read straight after the tap, with no dialog answered.
        row(screen, 1).findViewById(R.id.dt01801_item_btnBookmark).performClick();

        List<String[]> rows = CommonUtility.readFileLst(screen, R.string.Comm_BOOKMARK_File);
        assertEquals(2, rows.size());
        assertEquals("gamenid=DT00700&ekiid=1003", rows.get(0)[3]);
        assertEquals("gamenid=DT00900&senkuid=1100", rows.get(1)[3]);
    }

    @Test
    public void twentyBookmarksOfTimetablesAreTheLimit() {
        Context context = TestSupport.context();
        // Nineteen timetable bookmarks plus the two rows a star adds would make 21, past the
        // twenty in the test name. The star is refused with Message_M0002, and the file stays at
        // 19 rows.
        for (int i = 0; i < 19; i++) {
            bookmark(context, "縦型時刻表＞" + i, "DT00900", "gamenid=DT00900&senkuid=9" + i);
        }
        DT01801 screen = open(AREA1);
        row(screen, 0).findViewById(R.id.dt01801_item_btnBookmark).performClick();
        assertEquals(screen.getString(R.string.Message_M0002),
                TestSupport.alertMessage());
        assertEquals(19, CommonUtility.readFileLst(screen, R.string.Comm_BOOKMARK_File).size());
    }

    @Test
    public void historyNewestFirstOncePerSection() {
        Context context = TestSupport.context();
        List<String[]> history = new ArrayList<>();
        // Three history rows for two sections: 1100 appears twice with different date params, and
        // 1200 once. The last field orders them.
        history.add(new String[] {"縦型時刻表＞みどり線 港町方面＞平日", "DT00900", "gamenid=DT00900&senkuid=1100&date=1", "20240101000000"});
        history.add(new String[] {"縦型時刻表＞うみかぜ線 若葉方面＞平日", "DT00900", "gamenid=DT00900&senkuid=1200&date=1", "20240101000100"});
        history.add(new String[] {"縦型時刻表＞みどり線 港町方面＞土曜・休日", "DT00900", "gamenid=DT00900&senkuid=1100&date=2", "20240101000200"});
        // The whole list is written in one call, with MODE_PRIVATE rather than the MODE_APPEND
        // used by the other helpers.
        CommonUtility.writeFile(context, R.string.Comm_DT00900_History_File, history, Context.MODE_PRIVATE);
        DT01801 screen = open("gamenid=DT01801&areaid=&areaname=&gamen_type=HISTORY");

        // Each section is listed once, by its newest entry, so 1100's later row comes first and
        // then 1200.
        assertEquals(2, count(screen));
        assertEquals("みどり線 港町方面＞土曜・休日", text(row(screen, 0), R.id.dt01801_item_textView));
        assertEquals("港町方面", text(row(screen, 0), R.id.dt01801_item_button));
        View second = row(screen, 1);
        assertEquals("うみかぜ線 若葉方面＞平日", text(second, R.id.dt01801_item_textView));
        second.findViewById(R.id.dt01801_item_textView).performClick();
        // The opened params drop the date part and keep only gamenid and senkuid.
        assertEquals("gamenid=DT00900&senkuid=1200", startedParams());
    }

    @Test
    public void unknownAreaShowsTheEngineMessage() {
        // An area id with no data gives that message as an alert and leaves the list empty.
        DT01801 screen = open("gamenid=DT01801&areaid=9&areaname=&gamen_type=NORMAL");
        assertEquals("指定された地区はありません。", TestSupport.alertMessage());
        assertEquals(0, count(screen));
    }
}
