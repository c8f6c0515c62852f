/*
 * Robolectric tests for the route results screen DT00601, which shows the search in a WebView. The
 * page calls back into the activity through the "android" JavaScript interface. The tests start
 * the screen with the query FORM that the search form sends. They then read the URL it loads, or
 * call its JavaScript-facing methods directly through page(). They check which screen each link
 * starts and the params it carries, and the history and bookmark records written. UiThreadWebView
 * drives page loads, load failures and calls from the page, and is put in place as a shadow by the
 * class's Config annotation.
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
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.UiThreadWebView;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class DT00601Test {

    /** The query the route search form (DT00600) sends. */
    static final String FORM = "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=中川&via_node02=&via_node03="
            + "&year=2026&month=05&day=10&hour=09&minute=30&search_type=departure&shinkansen=off&bus=on&ship=on"
            + "&airplane=on&shindai=on&express=on&nozomi=on&jr=on&privately=on&sort=time&transfer=normal"
            + "&max_route=5&nearexpress=on&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=off";

    /**
     * previousGamenID DT00600 marks the screen as opened from the search form.
     */
    private DT00601 start() {
        Intent intent = new Intent(TestSupport.context(), DT00601.class)
                .putExtra("params", FORM).putExtra("previousGamenID", "DT00600");
        return Robolectric.buildActivity(DT00601.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static String url(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** The object the page reaches as "android". */
    private static DT00601 page(Activity activity) {
        // The activity registers itself as the page's "android" interface, so the tests call its
        // page methods on it.
        return (DT00601) shadowOf(web(activity)).getJavascriptInterface("android");
    }

    @Test
    public void loadsTheRoutePageOfTheFormAndWritesHistoryOnceLoaded() {
        DT00601 activity = start();
        String url = url(activity);
        assertTrue(url, url.contains("/hyperdia2.cgi?search_target=route&dep_node=緑ヶ丘&arv_node=港町"
                + "&via_node01=%E4%B8%AD%E5%B7%9D&via_node02=&via_node03=&year=2026&month=05&day=10&hour=09"
                + "&minute=30&search_type=departure&search_way=time&sprexprs=off"));
        assertTrue(url, url.contains("&init_faretype=ic&passroute01=&rn_label=&18kippu=off&jrpass=off&zipangu=off"
                + "&lang=&xsl="));
        Context context = TestSupport.context();
        // Nothing is recorded before the page has loaded.
        assertTrue(CommonUtility.readFileLst(context, R.string.Comm_DT00601_History_File).isEmpty());

        UiThreadWebView.pageLoads(web(activity));
        // After the load, exactly one history entry exists. It holds the title, the screen id and
        // the query, with lang=ja added at the end.
        List<String[]> history = CommonUtility.readFileLst(context, R.string.Comm_DT00601_History_File);
        assertEquals(1, history.size());
        assertEquals("経路＞緑ヶ丘～港町＞20260510 出発", history.get(0)[0]);
        assertEquals("DT00601", history.get(0)[1]);
        assertTrue(history.get(0)[2], history.get(0)[2].startsWith("gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町"
                + "&via_node01=中川&via_node02=&via_node03=&year=2026&month=05&day=10&hour=09&minute=30"));
        assertTrue(history.get(0)[2].endsWith("&shinkansen=off&bus=on&ship=on&airplane=on&shindai=on&express=on"
                + "&nozomi=on&jr=on&privately=on&sort=time&transfer=normal&max_route=5&nearexpress=on"
                + "&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=off&lang=ja"));
        // The station history gets arrival, via and departure in that order, one name per line.
        assertEquals("港町\n中川\n緑ヶ丘", String.join("\n",
                CommonUtility.readFile(context, R.string.Comm_EKI_History_File)));
    }

    @Test
    public void pageLinksOpenStationTrainAndLineTimetable() {
        DT00601 activity = start();
        page(activity).clickEkiName("1003", "202605100945");
        Intent station = TestSupport.nextStarted();
        assertEquals(DT00700.class.getName(), station.getComponent().getClassName());
        assertEquals("gamenid=DT00700&ekiid=1003&time=202605100945", station.getStringExtra("params"));
        // previousGamenID here is the class's toString() ("class ..."), not the screen id used
        // elsewhere.
        assertEquals(DT00601.class.toString(), station.getStringExtra("previousGamenID"));

        // The page passes train id, date, station and destination. The DT00800 query lists them as
        // date, train id, station and destination.
        page(activity).clickTrainName("T101", "20260510", "1001", "1004");
        Intent train = TestSupport.nextStarted();
        assertEquals(DT00800.class.getName(), train.getComponent().getClassName());
        assertEquals("gamenid=DT00800&date=20260510&trainid=T101&ekiid=1001&dest_ekiid=1004",
                train.getStringExtra("params"));

        // The first argument alternates line ids and names, split on full-width commas, so this
        // list holds two lines.
        page(activity).clickTimetable("1100，みどり線，1200，うみかぜ線", "T101", "1001", "20260510", "1004");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lines = dialog.findViewById(R.id.lv);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("うみかぜ線", ((TextView) lines.getAdapter().getView(1, null, lines)).getText().toString());
        // Row 1 picks the second line, so DT00900 gets its id 1200 as senkuid.
        lines.performItemClick(null, 1, 1);
        Intent timetable = TestSupport.nextStarted();
        assertEquals(DT00900.class.getName(), timetable.getComponent().getClassName());
        assertEquals("gamenid=DT00900&senkuid=1200&date=20260510&trainid=T101&ekiid=1001&dest_ekiid=1004",
                timetable.getStringExtra("params"));
        // Picking a line closes the chooser dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detourFromServiceInformationSearchesAgainWithItsLabel() {
        DT00601 activity = start();
        page(activity).clickUnkoJoho("うみかぜ線");
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DT01100.class.getName(), info.getComponent().getClassName());
        assertEquals("うみかぜ線", info.getStringExtra("rn_label"));
        assertEquals("form_DT00601", info.getStringExtra("menu"));

        // The label returned by DT01100 replaces rn_label in the reloaded search URL.
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, new Intent().putExtra("rn_label", "迂回1"));
        assertTrue(url(activity), url(activity).contains("&rn_label=迂回1&"));
    }

    @Test
    public void bookmarkSavesTheRouteAndBackReturnsTheForm() {
        DT00601 activity = start();
        activity.findViewById(R.id.base_btn_bookmark).performClick();
        // Confirming the alert saves the bookmark, and the main looper is idled so the save has
        // run before the file is read.
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> bookmarks = CommonUtility.readFileLst(TestSupport.context(), R.string.Comm_BOOKMARK_File);
        assertEquals(1, bookmarks.size());
        assertEquals("経路＞緑ヶ丘～港町", bookmarks.get(0)[0]);
        assertEquals("DT00601", bookmarks.get(0)[2]);
        assertTrue(bookmarks.get(0)[3], bookmarks.get(0)[3].startsWith(
                "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=中川&via_node02=&via_node03=&search_type="));

        activity.findViewById(R.id.base_imv_back).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with result code 1 and the query as params, which the search form reads to
        // restore its fields.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("DT00601", result.getStringExtra("previousGamenID"));
        assertTrue(result.getStringExtra("params"), result.getStringExtra("params").startsWith(
                "gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町&via_node01=中川&via_node02=&via_node03="
                + "&year=2026&month=05&day=10&"));
    }

    @Test
    public void earlierAndLaterTrainButtonsOnlyWhenPaid() {
        DT00601 activity = start();
        // A negative remaining-day count makes the page call checkSupportShareApp instead of
        // displayArrowButton.
        TestSupport.setRemainDays(-1);
        page(activity).checkDisplayArrowButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:checkSupportShareApp()", url(activity));

        TestSupport.setRemainDays(30);
        page(activity).checkDisplayArrowButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:displayArrowButton()", url(activity));
    }

    @Test
    public void pageResizesTheViewWithTheTwoNumbersItSends() {
        DT00601 activity = start();
        UiThreadWebView.pageLoads(web(activity));
        // 300 ms after the load, the view asks the page for its height and pixel ratio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)",
                url(activity));
        float density = activity.getResources().getDisplayMetrics().density;
        page(activity).resize(1200f, density);
        shadowOf(Looper.getMainLooper()).idle();
        // The height is multiplied by the density and truncated to int. For example, 1200 at
        // density 2 gives 2400 px.
        assertEquals((int) (1200f * density), web(activity).getLayoutParams().height);
    }

    @Test
    public void languageChosenOnThePageReloadsIt() throws Exception {
        DT00601 activity = start();
        UiThreadWebView.pageLoads(web(activity));
        // clickLanguage is run as a call from the page; the reload it posts runs once the main
        // looper is idled.
        assertNull(UiThreadWebView.callFromPage(() -> page(activity).clickLanguage("en")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(url(activity), url(activity).endsWith("&lang=en&xsl=hrsr"));
    }

    @Test
    public void loadErrorBeforeThePageStartsShowsTheMessage() {
        DT00601 activity = start();
        // The load fails before the page has started, and the screen shows M0007.
        UiThreadWebView.loadFails(web(activity));
        assertEquals(activity.getString(R.string.Message_M0007),
                TestSupport.alertMessage());
    }

    @Test
    public void withoutANetworkTheSearchSaysSoAndLeavesNoSpinner() {
        ActivityController<DT00601> controller = Robolectric.buildActivity(DT00601.class,
                new Intent(TestSupport.context(), DT00601.class).putExtra("params", FORM));
        // The network is cut before setup() so that onCreate already sees no connection.
        TestSupport.offline(controller.get());
        DT00601 activity = controller.setup().get();
        assertEquals(activity.getString(R.string.Message_M0008), TestSupport.alertMessage());
        ViewGroup layout = activity.findViewById(R.id.webviewLayout);
        // No ProgressBar is left in the WebView's layout once the offline message is shown.
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertFalse(layout.getChildAt(i) instanceof ProgressBar);
        }
    }
}
