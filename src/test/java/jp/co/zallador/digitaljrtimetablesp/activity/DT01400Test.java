/*
 * Robolectric tests for the DT01400 history screen. It merges the history files of several screens
 * into one list, newest first by the last field, and opens the screen a row names. Before the
 * activity is built, history appends rows straight into each file. The rows are then read back
 * through the list's adapter.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT01400Test {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.context();
    }

    /** Appends a row as the screens write their history: title, screen id, params, date. */
    private void history(int file, String... row) {
        // Each row is written as one appended line of the given history file. The tests pass four
        // fields, and a row with five is left off the list.
        CommonUtility.writeFile(context, file, row, Context.MODE_APPEND);
    }

    private static View row(DT01400 screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.dt01400_listView);
        // getView with no recycled view builds the row fresh from the adapter, so it works for any
        // position, not only for rows laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(DT01400 screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsTheNewestHistoryOfAllScreensAndOpensIt() {
        history(R.string.Comm_DT00700_History_File, "駅時刻表＞緑ヶ丘", "DT00700",
                "gamenid=DT00700&ekiid=1001&time=202501010900", "20250101090000");
        history(R.string.Comm_DT00601_History_File, "経路＞緑ヶ丘～港町", "DT00601",
                "dep_node=緑ヶ丘&arv_node=港町&gamenid=DT00601", "20250103090000");
        history(R.string.Comm_DT00800_History_File, "列車時刻表＞快速%0a1号", "DT00800",
                "gamenid=DT00800&trainid=5001&ekiid=1001&dest_ekiid=1004", "20250102090000");
        // The DT00900 row has five fields and is skipped, so only three rows are listed.
        history(R.string.Comm_DT00900_History_File, "five", "fields", "DT00900", "gamenid=DT00900", "20250104090000");

        DT01400 screen = Robolectric.buildActivity(DT01400.class).setup().get();
        assertEquals(3, ((ListView) screen.findViewById(R.id.dt01400_listView)).getAdapter().getCount());
        // By the date field the route row is newest, then the train row, then the station row. The
        // train title's %0a is shown as a newline.
        assertEquals("経路＞緑ヶ丘～港町", title(screen, 0));
        assertEquals("列車時刻表＞快速\n1号", title(screen, 1));
        // The type label of a DT00800 row reuses the bookmark list's dt01300_800 string.
        assertEquals(context.getString(R.string.dt01300_800),
                ((TextView) row(screen, 1).findViewById(R.id.type)).getText().toString());

        row(screen, 1).performClick();
        Intent train = TestSupport.nextStarted();
        assertEquals(DT00800.class.getName(), train.getComponent().getClassName());
        assertEquals("gamenid=DT00800&trainid=5001&ekiid=1001&dest_ekiid=1004", train.getStringExtra("params"));
    }

    @Test
    public void onlyTheNewestFifteenAreListed() {
        // Days 10 to 26 give 17 rows, with even days in the DT00700 file and odd days in the
        // DT00800 file. The day number goes into the date field, so later days are newer.
        for (int day = 10; day < 27; day++) {
            history(day % 2 == 0 ? R.string.Comm_DT00700_History_File : R.string.Comm_DT00800_History_File,
                    "entry" + day, day % 2 == 0 ? "DT00700" : "DT00800", "gamenid=DT00700&ekiid=1001",
                    "202501" + day + "090000");
        }
        DT01400 screen = Robolectric.buildActivity(DT01400.class).setup().get();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.dt01400_listView)).getAdapter();
        // Only 15 rows are listed, newest first, from entry26 down to entry12. This drops entry10
        // and entry11, the two oldest.
        assertEquals(15, adapter.getCount());
        assertEquals("entry26", title(screen, 0));
        assertEquals("entry12", title(screen, 14));
    }
}
