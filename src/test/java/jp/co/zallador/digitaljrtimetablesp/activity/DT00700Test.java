/*
 * Robolectric tests for the station departures screen (DT00700), opened from a station id and a
 * yyyyMMddHHmm time. open() builds it with 30 remaining days. page() advances past the delayed
 * page load and then plays the WebView client's start and finish callbacks, so that the screen
 * sees a finished load. fromPage() calls the screen's "android" bridge from another thread, as
 * page script would. find() and button() search the view tree for line rows and direction buttons,
 * and the tests check started intents, alerts, progress popups and saved bookmark and history
 * rows.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;

@RunWith(RobolectricTestRunner.class)
public class DT00700Test {

    /**
     * Departures page base; expected URLs add the Shift_JIS station node and unpadded date fields
     * to it.
     */
    private static final String PAGE = "https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?";
    /** 中川 in Shift_JIS, as the page takes the station name. */
    private static final String NAKAGAWA = "node=%92%86%90%EC";

    /** Starts the screen as DT00800's stop tap (and DT00900's station tap) does. */
    private static ActivityController<DT00700> open(String ekiid, String time) {
        TestSupport.setRemainDays(30);
        Intent intent = new Intent(TestSupport.context(), DT00700.class)
                .putExtra("params", "gamenid=DT00700&ekiid=" + ekiid + "&time=" + time);
        // setup() takes the activity through create, start and resume, the state every test begins
        // from.
        return Robolectric.buildActivity(DT00700.class, intent).setup();
    }

    /** The departures page loaded once the posted load (300 ms) has run; the page then loads. */
    private static String page(DT00700 activity) {
        // The page load is expected 300 ms after the screen asks for it, so the looper is advanced
        // that far before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebView webView = activity.findViewById(R.id.dt00700_webview);
        // Null when nothing was loaded, as for a station without data; then no callbacks are
        // played.
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url != null) {
            // The shadow WebView loads nothing itself, so the client's started and finished
            // callbacks are called here to let the screen finish the load and close its progress;
            // idle then runs what they post.
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return url;
    }

    private static void ok(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle after the tap so the dialog's follow-up work has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> List<T> find(View root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // Depth first with the root included, so children of a match are searched too and results
        // keep tree order.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, test));
            }
        }
        return found;
    }

    private static View button(DT00700 activity, String label) {
        // get(0) throws when no view has the label, failing the test instead of clicking nothing.
        return find(activity.findViewById(R.id.dt00700_layouLines), TextView.class,
                v -> label.equals(v.getText().toString())).get(0);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (1, 1) with no meta state; callers send down and up as separate
        // events to make a full tap.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsTheStationItsLinesAndItsDeparturesPage() {
        ActivityController<DT00700> controller = open("1003", "202503071905");
        DT00700 activity = controller.get();

        assertEquals("中川(みどり県)", text(activity, R.id.dt00700_tvEkiName));
        assertEquals("なかがわ", text(activity, R.id.dt00700_tvEkiNameKana));
        List<String> lines = new ArrayList<>();
        for (TextView name : find(activity.findViewById(R.id.dt00700_layouLines), TextView.class,
                v -> v.getId() == R.id.dt00700_tvLineName)) {
            // Each line name sits in a row with its area and two direction buttons, read here as
            // name, area, a space, then down/up.
            View line = (View) name.getParent();
            lines.add(name.getText() + text(line, R.id.dt00700_tvAreaName) + " "
                    + text(line, R.id.dt00700_btnDown) + "/" + text(line, R.id.dt00700_btnUp));
        }
        // A line without an up direction shows "-" on that button.
        assertEquals(List.of("みどり線(緑ヶ丘～港町) 港町方面/緑ヶ丘方面", "うみかぜ線(北浜～若葉) 若葉方面/北浜方面",
                "ひがし線(中川～西原) 西原方面/-"), lines);
        // Station 1003 has no station within walking distance, so the walk button is not
        // clickable.
        assertFalse(activity.findViewById(R.id.dt00700_ImaBtnWalk).isClickable());
        // The date button pads the minute but not month or day and puts a space before the
        // weekday; the page URL pads nothing and asks for 2 departures by default.
        assertEquals("2025年3月7日 (金) 19:05", text(activity, R.id.btn_searchTime));
        assertEquals(PAGE + NAKAGAWA + "&year=2025&month=3&day=7&hour=19&minute=5&number=2", page(activity));

        button(activity, "緑ヶ丘方面").performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00900.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT00900&senkuid=1101&ekiid=1003", next.getStringExtra("params"));

        // Pausing and resuming puts the screen back in the state it has when the user returns to
        // it, before the next launch.
        controller.pause().resume();
        activity.findViewById(R.id.dt00700_btnRouteMap).performClick();
        next = TestSupport.nextStarted();
        assertEquals(DT00500.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT00500&ekiname=中川", next.getStringExtra("params"));
        assertEquals("DT00700", next.getStringExtra("previousGamenID"));
    }

    private static String query(Calendar time, int count) {
        // Calendar months are zero-based, hence +1; no field is padded, matching the page's query.
        return PAGE + NAKAGAWA + String.format("&year=%d&month=%d&day=%d&hour=%d&minute=%d&number=%d",
                time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), count);
    }

    @Test
    public void nowFiveMinutesLaterCountAndDateReloadThePage() {
        // Tomorrow's date at 19:05; %1$tY%1$tm%1$td gives yyyyMMdd, and 1905 is appended as the
        // time.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 19);
        time.set(Calendar.MINUTE, 5);
        DT00700 activity = open("1003", String.format("%1$tY%1$tm%1$td1905", time)).get();
        assertEquals(query(time, 2), page(activity));

        // Five minutes later reloads at 19:10 and keeps the count.
        activity.findViewById(R.id.dt00700_btnFiveMinLater).performClick();
        time.add(Calendar.MINUTE, 5);
        assertEquals(query(time, 2), page(activity));

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // Spinner index 2 gives number=4 and index 1 gives 3 in the bookmark test, so the count is
        // the index plus 2.
        assertEquals(query(time, 4), page(activity));

        // The date dialog: the next day in its calendar, then 検索.
        activity.findViewById(R.id.btn_searchTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        time.add(Calendar.DAY_OF_MONTH, 1);
        Predicate<DateWidgetDayCell> nextDay = c -> c.getDate().get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && c.getDate().get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
        // The calendar fills in later, so the looper runs until the next day's cell exists, for up
        // to 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> !find(dialog, DateWidgetDayCell.class, nextDay).isEmpty(), 5000));
        DateWidgetDayCell cell = find(dialog, DateWidgetDayCell.class, nextDay).get(0);
        // The day is picked by a touch down then up; tv_search then reloads with the new date and
        // the count kept at 4.
        touch(cell, MotionEvent.ACTION_DOWN);
        touch(cell, MotionEvent.ACTION_UP);
        dialog.findViewById(R.id.tv_search).performClick();
        assertEquals(query(time, 4), page(activity));

        Calendar before = Calendar.getInstance();
        // The clock is read before and after so the check still passes if the minute changes
        // during the reload.
        activity.findViewById(R.id.dt00700_btnCurrentTime).performClick();
        String now = page(activity);
        Calendar after = Calendar.getInstance();
        assertTrue(now, now.equals(query(before, 4)) || now.equals(query(after, 4)));
    }

    /** Calls the page's bridge object as the page's script does, on the WebView's bridge thread. */
    private static void fromPage(DT00700 activity, Consumer<DT00700> call) throws InterruptedException {
        DT00700 bridge = (DT00700) shadowOf((WebView) activity.findViewById(R.id.dt00700_webview))
                .getJavascriptInterface("android");
        // join waits for the call to return, so anything it started is recorded before the test
        // reads it.
        Thread thread = new Thread(() -> call.accept(bridge));
        thread.start();
        thread.join();
    }

    @Test
    public void pageLinksOpenTheRouteGuideTheTrainAndTheServiceStatus() throws InterruptedException {
        ActivityController<DT00700> controller = open("1003", "202503071905");
        DT00700 activity = controller.get();
        page(activity);

        // The route guide gets the station name rather than its id, with line, direction, next
        // station id and the shown time as unpadded fields.
        fromPage(activity, page -> page.clickAnnai("みどり線", "港町方面", "1004"));
        Intent next = TestSupport.nextStarted();
        assertEquals(DT01700.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT01700&node=中川&linename=みどり線&directionname=港町方面&next_node_id=1004"
                + "&year=2025&month=3&day=7&hour=19&minute=5", next.getStringExtra("params"));

        controller.pause().resume();
        // The train button passes a query, and its year, month and day become an 8-digit date:
        // 2025, 3, 7 gives 20250307.
        fromPage(activity, page -> page.clickBtnStation("trainid=T201&year=2025&month=3&day=7", "show"));
        next = TestSupport.nextStarted();
        assertEquals(DT00800.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT00800&trainid=T201&date=20250307", next.getStringExtra("params"));

        // Service status starts for a result with request code 1, and the bridge's query passes
        // through unchanged as params.
        fromPage(activity, page -> page.clickTypeName("linename=みどり線"));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DT01100.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(1, forResult.requestCode);
        assertEquals("linename=みどり線", forResult.intent.getStringExtra("params"));
        assertEquals("form_DT00700", forResult.intent.getStringExtra("menu"));
    }

    @Test
    public void walkButtonListsTheStationsWithinWalkAndOneOfThemIsShown() {
        // Station 1004 has one station within walking distance, so its walk button is clickable.
        DT00700 activity = open("1004", "202503071905").get();
        page(activity);

        View walk = activity.findViewById(R.id.dt00700_ImaBtnWalk);
        assertTrue(walk.isClickable());
        walk.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dt00700_listView);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built from the adapter as the list would build it; clicking it picks the
        // station.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("西原", text(row, R.id.dt00700_item_textView));
        assertEquals("(徒歩8分)", text(row, R.id.dt00700_listview_textView_distance));

        // Picking a station closes the dialog, shows that station and reloads with its node,
        // keeping time and count.
        row.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("西原", text(activity, R.id.dt00700_tvEkiName));
        assertEquals(PAGE + "node=%90%BC%8C%B4&year=2025&month=3&day=7&hour=19&minute=5&number=2", page(activity));
        // The direction buttons now belong to the new station, ekiid 1008.
        button(activity, "中川方面").performClick();
        assertEquals("gamenid=DT00900&senkuid=1301&ekiid=1008", TestSupport.nextStarted().getStringExtra("params"));
    }

    @Test
    public void bookmarkAndHistoryKeepTheStationAndTheTimeShown() {
        ActivityController<DT00700> controller = open("1003", "202503071905");
        DT00700 activity = controller.get();
        page(activity);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Count 3 (spinner index 1) and a five-minute shift give the state both saved rows should
        // keep.
        activity.findViewById(R.id.dt00700_btnFiveMinLater).performClick();
        page(activity);

        activity.findViewById(R.id.base_btn_bookmark).performClick();
        ok(TestSupport.showingAlert());
        String[] bookmark = CommonUtility.readFileLst(activity, R.string.Comm_BOOKMARK_File).get(0);
        assertEquals("駅時刻表＞中川", bookmark[0]);
        assertEquals("DT00700", bookmark[2]);
        // The bookmark keeps the station and the count as trainnum, but no time.
        assertEquals("gamenid=DT00700&ekiid=1003&trainnum=3", bookmark[3]);

        // History is written on pause, with the time then shown: 19:05 plus five minutes.
        controller.pause();
        String[] history = CommonUtility.readFileLst(activity, R.string.Comm_DT00700_History_File).get(0);
        assertEquals("駅時刻表＞中川", history[0]);
        assertEquals("DT00700", history[1]);
        assertEquals("gamenid=DT00700&ekiid=1003&time=202503071910", history[2]);

        // The bookmark opens the station with its count.
        TestSupport.setRemainDays(30);
        DT00700 fromBookmark = Robolectric.buildActivity(DT00700.class,
                new Intent(activity, DT00700.class).putExtra("params", bookmark[3])).setup().get();
        // The bookmark's trainnum sets the page's count.
        assertTrue(page(fromBookmark).endsWith("&number=3"));
    }

    @Test
    public void aStationWithoutDataOrNoNetworkGivesItsMessageAndNoPage() {
        DT00700 activity = open("9999", "202503071905").get();
        // Station 9999 has no data: an alert and no page load, so page() returns null.
        assertEquals("指定された駅の情報はありません。", TestSupport.alertMessage());
        assertNull(page(activity));
        // The station request's progress popup is closed.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        ActivityController<DT00700> offline = Robolectric.buildActivity(DT00700.class,
                new Intent(activity, DT00700.class).putExtra("params", "gamenid=DT00700&ekiid=1003"));
        // The network is removed before setup, so the screen shows M0008 on opening instead of
        // loading.
        TestSupport.offline(offline.get());
        activity = offline.setup().get();
        assertEquals(activity.getString(R.string.Message_M0008), TestSupport.alertMessage());
        assertNull(page(activity));
    }

    @Test
    public void afterAWalkToAStationWithoutDataTheNextLoadShowsItsProgressAgain() {
        DT00700 activity = open("1006", "202503071905").get();
        page(activity);
        activity.findViewById(R.id.dt00700_ImaBtnWalk).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dt00700_listView);
        list.getAdapter().getView(0, null, list).performClick();
        // Walking from station 1006 to a station without data gives the no-data alert.
        assertEquals("指定された駅の情報はありません。", TestSupport.alertMessage());
        ok(TestSupport.showingAlert());

        // The next reload must show its progress popup again and close it once the page finishes.
        activity.findViewById(R.id.dt00700_btnCurrentTime).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof PopupProcessBar && progress.isShowing());
        page(activity);
        assertFalse(progress.isShowing());
    }

    @Test
    public void aPageThatFailsBeforeItStartsGivesTheCommunicationError() {
        DT00700 activity = open("1003", "202503071905").get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebView webView = activity.findViewById(R.id.dt00700_webview);
        // The WebView reports a failed main page before it reports the page as started.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", shadowOf(webView).getLastLoadedUrl());
        // An error before onPageStarted still gives M0007, and linear11 is visible afterwards.
        assertEquals(activity.getString(R.string.Message_M0007), TestSupport.alertMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear11).getVisibility());
    }

    @Test
    public void fiveMinutesLaterWithoutANetworkSaysSoAndClosesItsProgress() {
        DT00700 activity = open("1003", "202503071905").get();
        page(activity);
        TestSupport.offline(activity);
        // Without a network, five minutes later alerts M0008 and leaves no progress popup showing.
        activity.findViewById(R.id.dt00700_btnFiveMinLater).performClick();
        assertEquals(activity.getString(R.string.Message_M0008), TestSupport.alertMessage());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof PopupProcessBar && d.isShowing()));
    }
}
