/*
 * Robolectric tests for the 18-kippu route result screen, each starting it from the search form's
 * query and driving it through its views or through the object its WebView exposes to page script
 * as "android". start() builds the screen with 30 remaining days, and web(), url() and page()
 * reach its WebView, the last URL it was asked to load and that bridge object. idle() drains the
 * main looper so that work posted by bridge calls has run before a check. Files the screen saves
 * (route history, station history, bookmarks, settings) are read back through CommonUtility.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.UiThreadWebView;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class DT00611_18Test {

    /** The query the 18-kippu form (DT00610_18) sends. */
    static final String SEARCH = "gamenid=DT00611&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02=&via_node03="
            + "&year=2026&month=05&day=10&hour=09&minute=30&search_type=departure&shinkansen=off&bus=off&ship=off"
            + "&airplane=off&shindai=off&express=off&nozomi=off&jr=on&privately=on&sort=time&transfer=normal"
            + "&max_route=5&nearexpress=on&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=on";
    /**
     * Route page base, shared by every expected load: the search's parameters follow it, each
     * joined with "&".
     */
    static final String PAGE = "https://timetable.example/hyperdia/digital2_sp/cgi/hyperdia2.cgi?search_target=route";

    /**
     * Remaining days are set before the build so setup already sees them; previousGamenID names
     * the form the screen was opened from.
     */
    private static DT00611_18 start() {
        TestSupport.setRemainDays(30);
        Intent intent = new Intent(TestSupport.context(), DT00611_18.class)
                .putExtra("params", SEARCH).putExtra("previousGamenID", "DT00610_18");
        return Robolectric.buildActivity(DT00611_18.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static String url(Activity activity) {
        // The shadow WebView only records loads, so this is the URL most recently requested,
        // including javascript: URLs run on the page.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static DT00611_18 page(Activity activity) {
        // The screen registers itself as the page's "android" interface, so the cast gives the
        // same methods the page script calls.
        return (DT00611_18) shadowOf(web(activity)).getJavascriptInterface("android");
    }

    private static String utf8(String s) {
        // Station names in the expected route URLs are UTF-8 percent-encoded.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheRoutePageOfTheSearchAndWritesHistoryOnceLoaded() {
        DT00611_18 result = start();
        // The date button shows month, day and hour without zero padding and adds the weekday in
        // parentheses, while the query carries month=05 and hour=09.
        assertEquals("2026年5月10日(日) 9:30", ((TextView) result.findViewById(R.id.btnSearchDate)).getText().toString());
        // The expected load renames and recodes fields of the query: express=off becomes
        // exprs=off, faretype=ic becomes faretype=2 with init_faretype=ic, and nearexpress is off
        // here although the query has it on; search_way and sum_target, absent from the query, are
        // added.
        assertEquals(PAGE + "&dep_node=" + utf8("緑ヶ丘") + "&arv_node=" + utf8("港町")
                + "&via_node01=&via_node02=&via_node03=&year=2026&month=05&day=10&hour=09&minute=30"
                + "&search_type=departure&search_way=time&sprexprs=off&airplane=off&slputr=off&slpexprs=off"
                + "&exprs=off&bus=off&ship=off&utrexprs=off&sprnozomi=off&jr=on&privately=on&sort=time"
                + "&transfer=normal&max_route=5&sum_target=7&nearexpress=off&faretype=2&init_faretype=ic&18kippu=on",
                url(result));

        // History is written only after the page reports a finished load, so nothing is read
        // before this.
        UiThreadWebView.pageLoads(web(result));
        Context context = TestSupport.context();
        List<String[]> history = CommonUtility.readFileLst(context, R.string.Comm_DT00601_History_File);
        assertEquals(1, history.size());
        // The title joins the screen label, both stations, the compact date and the search type;
        // the third field keeps the query under the DT00601 screen id.
        assertEquals("18きっぷ経路＞緑ヶ丘～港町＞20260510 出発", history.get(0)[0]);
        assertTrue(history.get(0)[2], history.get(0)[2].startsWith("gamenid=DT00601&dep_node=緑ヶ丘&arv_node=港町"));
        // Station history lists the arrival station before the departure station.
        assertEquals("港町\n緑ヶ丘", String.join("\n", CommonUtility.readFile(context, R.string.Comm_EKI_History_File)));
        // The chosen sort is also saved to the 18-kippu settings file.
        assertEquals("time", CommonUtility.getStrProperty(context, R.string.Comm_DT00600_18_Setting_File, "sort"));
    }

    @Test
    public void pageLinksOpenStationTrainAndLineTimetable() {
        DT00611_18 result = start();
        // A station link passes its station id and its yyyyMMddHHmm time straight into DT00700's
        // params.
        page(result).clickEkiName("1004", "202605101012");
        Intent station = TestSupport.nextStarted();
        assertEquals(DT00700.class.getName(), station.getComponent().getClassName());
        assertEquals("gamenid=DT00700&ekiid=1004&time=202605101012", station.getStringExtra("params"));

        // Arguments arrive as train id, date, departure, destination; the params put the date
        // first.
        page(result).clickTrainName("T201", "20260510", "1001", "1004");
        Intent train = TestSupport.nextStarted();
        assertEquals(DT00800.class.getName(), train.getComponent().getClassName());
        assertEquals("gamenid=DT00800&date=20260510&trainid=T201&ekiid=1001&dest_ekiid=1004",
                train.getStringExtra("params"));

        page(result).clickTimetable("1100，みどり線，1200，うみかぜ線", "T201", "1001", "20260510", "1004");
        ListView lines = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        assertEquals(2, lines.getAdapter().getCount());
        lines.performItemClick(null, 0, 0);
        Intent timetable = TestSupport.nextStarted();
        assertEquals(DT00900.class.getName(), timetable.getComponent().getClassName());
        assertEquals("gamenid=DT00900&senkuid=1100&date=20260510&trainid=T201&ekiid=1001&dest_ekiid=1004",
                timetable.getStringExtra("params"));
    }

    @Test
    public void searchingAgainReloadsThePageAndNeedsADeparture() {
        DT00611_18 result = start();
        ((TextView) result.findViewById(R.id.actvArvEki)).setText("北浜");
        // A new search reloads the route page with the edited arrival station.
        result.findViewById(R.id.btnSearch).performClick();
        assertTrue(url(result), url(result).contains("&arv_node=" + utf8("北浜") + "&"));

        ((TextView) result.findViewById(R.id.actvDepEki)).setText("");
        result.findViewById(R.id.btnSearch).performClick();
        // An empty departure station stops the search with an alert instead of a load.
        assertEquals("出発駅を入力してください。", TestSupport.alertMessage());
    }

    @Test
    public void serviceInformationOpensForTheLineOfThePage() {
        DT00611_18 result = start();
        page(result).clickUnkoJoho("うみかぜ線");
        Intent info = TestSupport.nextStarted();
        assertEquals(DT01100.class.getName(), info.getComponent().getClassName());
        // The info screen is told it came from the route form, and its page takes the line name
        // Shift_JIS-encoded, not UTF-8.
        assertEquals("form_DT00601", info.getStringExtra("menu"));
        DT01100 screen = Robolectric.buildActivity(DT01100.class, info).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(
                "?rn_label=" + URLEncoder.encode("うみかぜ線", Charset.forName("Shift_JIS"))));
    }

    @Test
    public void laterAndEarlierTrainsSearchAMinuteAwayAcrossTheYear() throws Exception {
        DT00611_18 result = start();
        // The argument is the shown train's yyyyMMddHHmm time and the new search starts one minute
        // later, so 10:30 gives 10:31; idle lets the posted reload run before the URL is read.
        assertNull(UiThreadWebView.callFromPage(() -> page(result).callClickAfterButton("202612311030")));
        idle();
        assertTrue(url(result), url(result).contains(
                "&year=2026&month=12&day=31&hour=10&minute=31&search_type=departure&"));

        // The earlier search goes one minute back and switches to arrival: 202606010000 rolls back
        // over day and month to year 2026, month 05, day 31 at 23:59, and the arrival radio button
        // is checked to match.
        assertNull(UiThreadWebView.callFromPage(() -> page(result).callClickBeforeButton("202606010000")));
        idle();
        assertTrue(url(result), url(result).contains(
                "&year=2026&month=05&day=31&hour=23&minute=59&search_type=arrival&"));
        assertTrue(((android.widget.RadioButton) result.findViewById(R.id.rb_search_type_02)).isChecked());

        // The date button names the day only for dates of the date list (yesterday to 59 days ahead).
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        String day = tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE);
        // Tomorrow lies inside the date list, so the label gets its weekday; the added minute ends
        // it in 10:31.
        assertNull(UiThreadWebView.callFromPage(() -> page(result).callClickAfterButton(day + "1030")));
        idle();
        String label = ((TextView) result.findViewById(R.id.btnSearchDate)).getText().toString();
        assertTrue(label, label.startsWith(tomorrow.getYear() + "年" + tomorrow.getMonthValue() + "月"
                + tomorrow.getDayOfMonth() + "日(") && label.endsWith(" 10:31"));
    }

    @Test
    public void earlierAndLaterTrainButtonsOnlyWhenPaid() {
        DT00611_18 result = start();
        // With remaining days at -1 no arrow-button script is run, so the last load is still the
        // route page.
        TestSupport.setRemainDays(-1);
        page(result).checkDisplayArrowButton();
        idle();
        assertTrue(url(result).startsWith(PAGE));

        TestSupport.setRemainDays(30);
        page(result).checkDisplayArrowButton();
        idle();
        // With 30 days left the page's displayArrowButton script is run.
        assertEquals("javascript:displayArrowButton()", url(result));
    }

    @Test
    public void pageResizesTheViewAndChoosesItsLanguage() throws Exception {
        DT00611_18 result = start();
        UiThreadWebView.pageLoads(web(result));
        // After the page loads, the screen asks the page for its height and pixel ratio through a
        // javascript: URL; 300 ms covers the wait before that request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)",
                url(result));
        float density = result.getResources().getDisplayMetrics().density;
        // The reported height is multiplied by the density to give pixels: 900 at density 2 would
        // give a 1800 px WebView.
        page(result).resize(900f, density);
        idle();
        assertEquals((int) (900f * density), web(result).getLayoutParams().height);

        // Choosing English reloads the same search from the English page path.
        assertNull(UiThreadWebView.callFromPage(() -> page(result).clickLanguage("en")));
        idle();
        assertTrue(url(result), url(result).startsWith(
                "https://timetable.example/hyperdia/digital_c/cgi_en/hyperdia2.cgi?search_target=route&"));
    }

    @Test
    public void bookmarkSavesTheSearchAndTheListReopensItForNow() {
        DT00611_18 result = start();
        // The bookmark button first asks for confirmation; its positive button saves.
        result.findViewById(R.id.base_btn_bookmark).performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<String[]> bookmarks = CommonUtility.readFileLst(TestSupport.context(), R.string.Comm_BOOKMARK_File);
        assertEquals(1, bookmarks.size());
        assertEquals("18きっぷ経路＞緑ヶ丘～港町", bookmarks.get(0)[0]);
        assertEquals("DT00611_18", bookmarks.get(0)[2]);
        // The saved info leaves out the date and time fields, going from via_node03 straight to
        // search_type.
        String info = bookmarks.get(0)[3];
        assertTrue(info, info.startsWith("gamenid=DT00611&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02="
                + "&via_node03=&search_type=departure&"));

        ListView saved = result.findViewById(R.id.lvBookMark);
        assertEquals(1, saved.getAdapter().getCount());
        // Read before the tap so the expected date matches the one added on reopening;
        // Calendar.MONTH is zero-based, hence +1, and %02d matches the padded query.
        Calendar now = Calendar.getInstance();
        saved.performItemClick(null, 0, 0);
        // Reopening a bookmark finishes this screen and starts a fresh one flagged CLEAR_TOP.
        assertTrue(result.isFinishing());
        Intent again = TestSupport.nextStarted();
        assertEquals(DT00611_18.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getStringExtra("params"), again.getStringExtra("params").startsWith(info
                + "&year=" + now.get(Calendar.YEAR)
                + String.format("&month=%02d&day=%02d&hour=", now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE))));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loadErrorBeforeThePageStartsShowsTheMessage() {
        DT00611_18 result = start();
        // A load failure reported before the page starts brings the communication error M0007.
        UiThreadWebView.loadFails(web(result));
        assertEquals(result.getString(R.string.Message_M0007),
                TestSupport.alertMessage());
    }
}
