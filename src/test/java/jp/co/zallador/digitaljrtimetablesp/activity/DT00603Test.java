/*
 * Robolectric tests for the DT00603 history screen. start writes two DT00601 searches to the
 * history file, the older one first, and writes the given text to the bookmark file before
 * launching. The tests read rows from the historyList adapter. They check three things: the later
 * entry is listed on top and reopens with its saved date and time, the star removes and restores a
 * matching bookmark through a confirmation dialog, and delete mode removes a line from both the
 * file and the list.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00603Test {

    /** A search as DT00601 writes it to the history, shinkansen off. */
    static final String SEARCH = "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02=&via_node03="
            + "&year=2026&month=05&day=10&hour=09&minute=30&search_type=arrival&shinkansen=off&bus=on&ship=on"
            + "&airplane=on&shindai=on&express=on&nozomi=on&jr=on&privately=on&sort=time&transfer=normal"
            + "&max_route=5&nearexpress=on&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=off&lang=en";
    /**
     * OLDER holds only node and date fields, with no search options; the delete test rejoins its
     * split fields with commas and compares the whole line, so it must contain no extra commas.
     */
    static final String OLDER = "経路＞桜台～北浜＞20260509 出発,DT00601,gamenid=DT00601&dep_node=桜台&arv_node=北浜"
            + "&via_node01=&via_node02=&via_node03=&year=2026&month=05&day=09&hour=18&minute=05,20260509180000";

    private Activity start(String bookmarks) {
        Context context = TestSupport.context();
        CommonUtility.writeFile(context, R.string.Comm_DT00601_History_File,
                OLDER + "\n経路＞緑ヶ丘～港町＞20260510 到着,DT00601," + SEARCH + ",20260510093000\n",
                Context.MODE_PRIVATE);
        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, bookmarks, Context.MODE_PRIVATE);
        return Robolectric.buildActivity(DT00603.class, new Intent(context, DT00603.class)).setup().get();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.historyList);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog) {
        // Pressing the positive button and then idling the main looper lets the dialog's posted
        // work finish before the file or list is inspected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstAndOpensTheSearchAsItWas() {
        Activity activity = start("");
        View row = row(activity, 0);
        assertEquals("緑ヶ丘", text(row, R.id.dt00603_depEki));
        assertEquals("2026/05/10 09:30", text(row, R.id.tv_date));
        assertEquals("桜台", text(row(activity, 1), R.id.dt00603_depEki));

        ListView list = activity.findViewById(R.id.historyList);
        list.performItemClick(row, 0, 0);
        // DT00603 starts DT00601 for a result, so the intent comes from the for-result record.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DT00601.class.getName(), next.getComponent().getClassName());
        // This matches SEARCH except that search_type is departure instead of the stored arrival;
        // the date, the time and lang=en are kept as saved.
        assertEquals("gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02=&via_node03="
                + "&year=2026&month=05&day=10&hour=09&minute=30&search_type=departure&shinkansen=off&bus=on&ship=on"
                + "&airplane=on&shindai=on&express=on&nozomi=on&jr=on&privately=on&sort=time&transfer=normal"
                + "&max_route=5&nearexpress=on&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=off&lang=en",
                next.getStringExtra("params"));
    }

    @Test
    public void starOfABookmarkedSearchRemovesItThenAddsItAgain() {
        // The bookmark's query equals SEARCH exactly, so the first history row shows a filled star
        // while the older row, which has no bookmark, shows myroot01_x3.
        Activity activity = start("通勤,経路＞緑ヶ丘～港町,DT00601," + SEARCH + ",20260510100000\n");
        View star = row(activity, 0).findViewById(R.id.dt00603_myRoute);
        assertEquals(R.drawable.myroot02_x3, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.myroot01_x3,
                shadowOf(row(activity, 1).findViewById(R.id.dt00603_myRoute).getBackground()).getCreatedFromResId());

        star.performClick();
        AlertDialog confirm = TestSupport.showingAlert();
        assertEquals("お気に入りから削除しますか？", shadowOf(confirm).getMessage().toString());
        click(confirm);
        Context context = TestSupport.context();
        assertTrue(CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File).isEmpty());

        // The same star view is tapped again without refetching the row, and this time it adds the
        // bookmark back.
        star.performClick();
        click(TestSupport.showingAlert());
        List<String[]> saved = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        assertEquals(1, saved.size());
        // The re-added bookmark's first field is the history label without its last section, not
        // the removed bookmark's own title; the screen id and query are copied unchanged.
        assertEquals("経路＞緑ヶ丘～港町", saved.get(0)[0]);
        assertEquals("DT00601", saved.get(0)[2]);
        assertEquals(SEARCH, saved.get(0)[3]);
    }

    @Test
    public void deleteModeRemovesARowFromTheHistory() {
        Activity activity = start("");
        Button mode = activity.findViewById(R.id.delete_button);
        // delete_button toggles delete mode, and its label changes while the mode is on and
        // changes back when it is turned off.
        mode.performClick();
        assertEquals("完了", mode.getText().toString());
        // In delete mode row 0 shows the dt00603_img circle. Tapping it reveals the row's
        // dt00603_imgD button, and tapping that removes the entry.
        View circle = row(activity, 0).findViewById(R.id.dt00603_img);
        assertEquals(View.VISIBLE, circle.getVisibility());
        circle.performClick();
        View delete = row(activity, 0).findViewById(R.id.dt00603_imgD);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // Only OLDER is left in the file, and the list refreshes so that it now sits at position
        // 0.
        List<String[]> history = CommonUtility.readFileLst(TestSupport.context(), R.string.Comm_DT00601_History_File);
        assertEquals(1, history.size());
        assertEquals(OLDER, String.join(",", history.get(0)));
        assertEquals("桜台", text(row(activity, 0), R.id.dt00603_depEki));
        mode.performClick();
        assertEquals("削除", mode.getText().toString());
    }
}
