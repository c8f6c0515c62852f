/*
 * Robolectric tests for the DT00602 activity. Each test fills the bookmark file with one DT00700
 * row and one route row, launches the activity with guide_type 0, and works on the myRouteList
 * list. The tests check that only the route row is listed and that tapping it starts DT00601 with
 * the saved query plus the current date. They also check that the row's star removes and restores
 * the bookmark through a confirmation dialog.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00602Test {

    /** A route bookmark as DT00601 saves it (no date), shinkansen off. */
    static final String ROUTE = "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02=&via_node03="
            + "&search_type=departure&shinkansen=off&bus=on&ship=on&airplane=on&shindai=on&express=on&nozomi=on"
            + "&jr=on&privately=on&sort=time&transfer=normal&max_route=5&nearexpress=on&faretype=ic&use_pass=off"
            + "&jrpass=off&zipangu=off&18kippu=off&lang=ja";
    /**
     * Bookmark lines are comma separated and the tests check the third field (index 2) as the
     * screen id, so ROUTE must contain no commas for ROW.split to match what is read back.
     */
    static final String ROW = "通勤,経路＞緑ヶ丘～港町,DT00601," + ROUTE + ",20260501120000";

    private ListView start() {
        Context context = TestSupport.context();
        // The DT00700 line comes first and does not belong in the route list, which the count
        // check in the first test relies on.
        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File,
                "中川駅,中川,DT00700,gamenid=DT00700&ekiid=1003&trainnum=3,20260501110000\n" + ROW + "\n",
                Context.MODE_PRIVATE);
        Intent intent = new Intent(context, DT00602.class).putExtra("guide_type", 0);
        return Robolectric.buildActivity(DT00602.class, intent).setup().get().findViewById(R.id.myRouteList);
    }

    private static View row(ListView list) {
        // With no view to recycle, the adapter builds a new view for position 0, so a call made
        // after a star toggle shows the current state.
        return list.getAdapter().getView(0, null, list);
    }

    private static int background(View button) {
        // Robolectric records the resource id a drawable was created from, which is how the tests
        // tell myroot02_x3 (bookmarked) from myroot01_x3 (not bookmarked).
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsRouteBookmarksAndOpensOneForNow() {
        ListView list = start();
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list);
        assertEquals("緑ヶ丘", ((TextView) row.findViewById(R.id.dt00602_depEki)).getText().toString());
        assertEquals("港町", ((TextView) row.findViewById(R.id.dt00602_arvEki)).getText().toString());

        Calendar before = Calendar.getInstance();
        list.performItemClick(row, 0, 0);
        Calendar after = Calendar.getInstance();
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00601.class.getName(), next.getComponent().getClassName());
        String params = next.getStringExtra("params");
        // Today, as the clock read it just before or after the tap (it may pass midnight between).
        String today = "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02="
                + "&via_node03=&year=%1$tY&month=%1$tm&day=%1$td&";
        // %1$tY, %1$tm and %1$td format one Calendar as a four-digit year and two-digit month and
        // day, matching the zero-padded fields that follow via_node03.
        assertTrue(params, params.startsWith(String.format(today, before))
                || params.startsWith(String.format(today, after)));
        // The bookmark's own options, such as shinkansen=off, must come through unchanged between
        // the inserted date and the tail.
        assertTrue(params, params.contains("&search_type=departure&shinkansen=off&bus=on&ship=on&airplane=on"
                + "&shindai=on&express=on&nozomi=on&jr=on&privately=on&sort=time&transfer=normal&max_route=5"));
        assertTrue(params, params.endsWith("&jrpass=off&zipangu=off&18kippu=off&lang=ja"));
    }

    @Test
    public void starRemovesTheBookmarkAndAddsItBack() {
        ListView list = start();
        View star = row(list).findViewById(R.id.dt00602_myRoute);
        // The route starts bookmarked, so a tap on its star asks to remove it.
        assertEquals(R.drawable.myroot02_x3, background(star));
        star.performClick();
        AlertDialog confirm = TestSupport.showingAlert();
        assertEquals("お気に入りから削除しますか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click finish before the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        Context context = TestSupport.context();
        List<String[]> left = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        // Only the DT00700 line remains, so removal deletes just the matching route line.
        assertEquals(1, left.size());
        assertEquals("DT00700", left.get(0)[2]);

        // The row is fetched again because the earlier view may still carry the old background.
        star = row(list).findViewById(R.id.dt00602_myRoute);
        assertEquals(R.drawable.myroot01_x3, background(star));
        star.performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> saved = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        assertEquals(2, saved.size());
        // The bookmark is re-added after the surviving line and matches ROW field for field,
        // including its original timestamp.
        assertArrayEquals(ROW.split(","), saved.get(1));
    }

    @Test
    public void aDoubleTapOnTheStarAsksOnce() {
        View star = row(start()).findViewById(R.id.dt00602_myRoute);
        star.performClick();
        star.performClick();
        // Two clicks with no dialog button pressed in between must open only one confirmation
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
