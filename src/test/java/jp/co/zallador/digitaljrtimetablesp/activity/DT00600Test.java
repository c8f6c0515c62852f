/*
 * Robolectric tests for the route search form DT00600 and the screens it opens for a result. These
 * are the date screen DT00604, the detail options DT00605 and the results DT00601. Each test
 * drives the real activities and passes their results back by hand with receiveResult. It then
 * reads the "params" query of the search intent the form starts, parsed into a map by query.
 * Settings and history files written through CommonUtility last for the whole test, so later forms
 * opened in the same test see what earlier screens saved. The calendar tests hold the JseEngine
 * class lock to hold back the date screen's calendar request and test timing.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;
import jse.JseEngine;

@RunWith(RobolectricTestRunner.class)
public class DT00600Test {

    @Test
    public void searchOpensResultsWithTheTypedStations() {
        Context context = TestSupport.context();
        // The station history file gets two names, one per line. Tapping the empty arrival field
        // later offers them.
        CommonUtility.writeFile(context, R.string.Comm_EKI_History_File, "港町\n桜台\n", Context.MODE_PRIVATE);
        DT00600 form = openForm();

        // 出発: 入力すると ns.cgi の候補、到着: 空欄のタップで履歴
        AutoCompleteTextView dep = form.findViewById(R.id.actvDepEki);
        dep.setText("中");
        // Candidates arrive from a background lookup, so the test polls up to 5 s until the first
        // row is 中川.
        assertTrue(TestSupport.idleUntil(() -> "中川".equals(dep.getAdapter().getItem(0)), 5000));
        pick(dep, "中川");
        AutoCompleteTextView arv = form.findViewById(R.id.actvArvEki);
        arv.performClick();
        pick(arv, "港町");
        form.findViewById(R.id.btnSearch).performClick();

        IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(DT00601.class.getName(), search.intent.getComponent().getClassName());
        // The form starts the results screen for a result with request code 100. The results
        // screen's back button later answers that request.
        assertEquals(100, search.requestCode);
        assertEquals("DT00600", search.intent.getStringExtra("previousGamenID"));
        Map<String, String> query = query(search.intent);
        assertEquals("中川", query.get("dep_node"));
        assertEquals("港町", query.get("arv_node"));
        assertEquals("departure", query.get("search_type"));
        // With no detail options chosen, the form sends the "ic" fare type.
        assertEquals("ic", query.get("faretype"));
    }

    @Test
    public void viaStationsAreAddedRemovedAndSwappedWithTheEnds() {
        DT00600 form = openForm();
        View add = form.findViewById(R.id.dt00600_iv_addEki);
        add.performClick();
        add.performClick();
        add.performClick();
        // Three via rows are the most there are, so a third click disables the add button.
        assertFalse(add.isEnabled());
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        text(form, R.id.actvPassEki01, "緑ヶ丘");
        text(form, R.id.actvPassEki02, "桜台");
        text(form, R.id.actvPassEki03, "若葉");

        // Deleting the first via row moves the later ones up: [緑ヶ丘, 桜台, 若葉] becomes [桜台, 若葉], and
        // the third row is hidden.
        form.findViewById(R.id.iv_delete_01).performClick();
        assertTrue(add.isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.tr_via_03).getVisibility());
        // Exchange swaps departure and arrival and reverses the vias. [桜台, 若葉] becomes [若葉, 桜台],
        // which matches via_node01 and via_node02 below.
        form.findViewById(R.id.btnExchangeEki).performClick();
        form.findViewById(R.id.btnSearch).performClick();

        Map<String, String> query = query(shadowOf(form).getNextStartedActivityForResult().intent);
        assertEquals("港町", query.get("dep_node"));
        assertEquals("中川", query.get("arv_node"));
        assertEquals("若葉", query.get("via_node01"));
        assertEquals("桜台", query.get("via_node02"));
        assertNull(query.get("via_node03"));
    }

    @Test
    public void emptyDepartureOrArrivalGivesItsMessage() {
        DT00600 form = openForm();
        form.findViewById(R.id.btnSearch).performClick();
        // The empty departure is checked first, and the alert is dismissed before the next check.
        assertEquals(form.getString(R.string.Message_M0009), TestSupport.alertMessage());
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        text(form, R.id.actvDepEki, "中川");
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals(form.getString(R.string.Message_M0010), TestSupport.alertMessage());
        // The search is refused, so nothing is started.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void dateTimeAndTypeFromTheDateScreenSearchAtOnce() {
        DT00600 form = openForm();
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        form.findViewById(R.id.btnSearchDate).performClick();
        IntentForResult toDate = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(DT00604.class.getName(), toDate.intent.getComponent().getClassName());
        // The form passes its current search type to the date screen.
        assertEquals("departure", query(toDate.intent).get("search_type"));

        DT00604 dateScreen = openDateScreen(toDate.intent);
        // The second radio button makes it an arrival search.
        dateScreen.findViewById(R.id.rb_search_type_02).performClick();
        ((WheelView) dateScreen.findViewById(R.id.wheelView01)).setCurrentItem(9);
        ((WheelView) dateScreen.findViewById(R.id.wheelView02)).setCurrentItem(5);
        // The date screen's own search button returns RESULT_OK. The form then starts the search
        // at once, with no press of its own button.
        dateScreen.findViewById(R.id.tv_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dateScreen).getResultCode());
        shadowOf(form).receiveResult(toDate.intent, Activity.RESULT_OK, shadowOf(dateScreen).getResultIntent());

        assertTrue(((TextView) form.findViewById(R.id.btnSearchDate)).getText().toString().endsWith(" 9:05"));
        Map<String, String> query = query(shadowOf(form).getNextStartedActivityForResult().intent);
        assertEquals("09", query.get("hour"));
        assertEquals("05", query.get("minute"));
        assertEquals("arrival", query.get("search_type"));
    }

    @Test
    public void aHolidayPickedOnTheCalendarIsSentAsPublicHoliday() {
        DT00600 form = openForm();
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        form.findViewById(R.id.btnSearchDate).performClick();
        IntentForResult toDate = shadowOf(form).getNextStartedActivityForResult();
        DT00604 dateScreen = openDateScreen(toDate.intent);
        // network.txt: 12日後は祝日
        Calendar holiday = formDate(toDate.intent, 12);

        tapDay(dateScreen, holiday);
        dateScreen.findViewById(R.id.tv_search).performClick();
        shadowOf(form).receiveResult(toDate.intent, Activity.RESULT_OK, shadowOf(dateScreen).getResultIntent());

        assertTrue(((TextView) form.findViewById(R.id.btnSearchDate)).getText().toString().contains("(祝)"));
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        assertTrue(search.getBooleanExtra("public_holiday", false));
        // The day in the query is the day tapped, and the holiday goes as its own boolean extra
        // besides.
        assertEquals(holiday.get(Calendar.DATE), Integer.parseInt(query(search).get("day")));
    }

    @Test
    public void theLastDayWithDataCanBePickedInTheLastMonth() {
        DT00600 form = openForm();
        form.findViewById(R.id.btnSearchDate).performClick();
        IntentForResult toDate = shadowOf(form).getNextStartedActivityForResult();
        DT00604 dateScreen = openDateScreen(toDate.intent);
        // JSEC0001 の利用日は今日-1日から今日+59日まで
        Calendar last = formDate(toDate.intent, 59);

        tapDay(dateScreen, last);
        // tv_finish returns the date without searching, unlike tv_search.
        dateScreen.findViewById(R.id.tv_finish).performClick();
        shadowOf(form).receiveResult(toDate.intent, Activity.RESULT_OK, shadowOf(dateScreen).getResultIntent());

        // No search is started; only the button text changes.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        String shown = ((TextView) form.findViewById(R.id.btnSearchDate)).getText().toString();
        assertTrue(shown, shown.startsWith(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月"
                + last.get(Calendar.DATE) + "日"));
    }

    @Test
    public void nowTappedBeforeTheCalendarDataArrivesShowsTodaysMonth() {
        Calendar today = Calendar.getInstance();
        Calendar later = Calendar.getInstance();
        // The screen is opened on a day 40 days out, so its month differs from today's when the
        // now button is pressed.
        later.add(Calendar.DATE, 40);
        DT00604 dateScreen;
        // While the engine stand-in's class is held, the calendar request waits for it.
        synchronized (JseEngine.class) {
            dateScreen = Robolectric.buildActivity(DT00604.class, dateIntent(later)).setup().get();
            // The now button is pressed while the calendar data is still held back.
            dateScreen.findViewById(R.id.btn_now).performClick();
        }
        View root = dateScreen.getWindow().getDecorView();
        // After the lock is released, the calendar builds and must hold a cell for today.
        assertTrue(TestSupport.idleUntil(() -> cell(root, today) != null, 5000));
        // The month label reads year.month, with the month not zero-padded.
        assertEquals(today.get(Calendar.YEAR) + "." + (today.get(Calendar.MONTH) + 1),
                ((TextView) root.findViewById(R.id.Top_Date)).getText().toString());
    }

    @Test
    public void aDateScreenClosedBeforeItsCalendarDataIgnoresTheLateReply() {
        ActivityController<DT00604> dateScreen;
        synchronized (JseEngine.class) {
            dateScreen = Robolectric.buildActivity(DT00604.class, dateIntent(Calendar.getInstance())).setup();
            // The screen is finished and destroyed while its calendar request is still held back.
            dateScreen.get().finish();
            dateScreen.pause().stop().destroy();
        }
        // The reply reaches the closed screen's handler.
        assertTrue(TestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof DT00604F.MyThread), 5000));
        // A short idle runs the posted reply on the main looper. The test fails only if handling
        // it throws.
        TestSupport.idle(20);
    }

    @Test
    public void detailOptionsAreKeptOnlyWhileTheBoxIsChecked() {
        DT00600 form = openForm();
        DT00605 detail = openDetail(form);
        ((Spinner) detail.findViewById(R.id.spFaretype)).setSelection(1);
        // Checking the box keeps the detail options for later forms.
        detail.findViewById(R.id.cb_use_set).performClick();
        searchFromDetail(form, detail);
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("ticket", query(search).get("faretype"));
        // The results page is made to finish loading. A new form opened afterwards is then
        // expected to still send "ticket".
        showResults(search);
        assertEquals("ticket", query(searchFromNewForm()).get("faretype"));

        // チェックを外すと設定を消し、次の検索後も元に戻らない
        form = openForm();
        detail = openDetail(form);
        // The box is still checked on a new form, because the setting was kept.
        assertTrue(((CheckBox) detail.findViewById(R.id.cb_use_set)).isChecked());
        detail.findViewById(R.id.cb_use_set).performClick();
        searchFromDetail(form, detail);
        showResults(shadowOf(form).getNextStartedActivityForResult().intent);
        // After the box is cleared and one more search is shown, a new form's box stays cleared
        // and the fare type goes back to "ic".
        assertFalse(((CheckBox) openDetail(openForm()).findViewById(R.id.cb_use_set)).isChecked());
        assertEquals("ic", query(searchFromNewForm()).get("faretype"));
    }

    @Test
    public void backFromResultsKeepsTheFormsOptions() {
        DT00600 form = openForm();
        DT00605 detail = openDetail(form);
        ((Spinner) detail.findViewById(R.id.spFaretype)).setSelection(1);
        // The detail screen is closed with tv_finish, so its options reach the form without a
        // search.
        detail.findViewById(R.id.tv_finish).performClick();
        shadowOf(form).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        form.findViewById(R.id.btnSearch).performClick();
        IntentForResult first = shadowOf(form).getNextStartedActivityForResult();

        DT00601 results = Robolectric.buildActivity(DT00601.class, first.intent).setup().get();
        results.findViewById(R.id.base_imv_back).performClick();
        // Back from the results gives result code 1, not RESULT_OK, with the query in the result
        // intent.
        assertEquals(1, shadowOf(results).getResultCode());
        shadowOf(form).receiveResult(first.intent, 1, shadowOf(results).getResultIntent());
        form.findViewById(R.id.btnSearch).performClick();

        Map<String, String> again = query(shadowOf(form).getNextStartedActivityForResult().intent);
        assertEquals("中川", again.get("dep_node"));
        assertEquals("ticket", again.get("faretype"));
        // The second search keeps the stations, the fare type and the use_pass value of the first.
        assertEquals(query(first.intent).get("use_pass"), again.get("use_pass"));
    }

    @Test
    public void nearbyStationFillsTheDeparture() {
        // Location permission is granted before the form opens, so the GPS button goes straight to
        // a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DT00600 form = openForm();
        form.findViewById(R.id.base_btn_gps).performClick();
        pickNearby("中川");
        assertEquals("中川", ((TextView) form.findViewById(R.id.actvDepEki)).getText().toString());
    }

    @Test
    public void homeStationSearchesFromTheNearbyStationAfterThePermissionPrompt() {
        Context context = TestSupport.context();
        // The home station's name and id are stored in DT00300's settings file, where the home
        // button reads them.
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings, "kiJyonEki", "港町");
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings, "kiJyonEkiId", "1004");
        DT00600 form = openForm();
        form.findViewById(R.id.iv_home).performClick();
        assertEquals("港町", ((TextView) form.findViewById(R.id.actvArvEki)).getText().toString());

        // Pressing home fills the arrival at once and asks for location with request code 1.
        assertEquals(1, shadowOf(form).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by hand, as the system would after the prompt.
        form.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The nearby station becomes the departure, and the search starts with no further tap.
        pickNearby("中川");

        Map<String, String> query = query(shadowOf(form).getNextStartedActivityForResult().intent);
        assertEquals("中川", query.get("dep_node"));
        assertEquals("港町", query.get("arv_node"));
    }

    @Test
    public void withoutHomeStationOrLocationTheFormSaysSo() {
        DT00600 form = openForm();
        form.findViewById(R.id.iv_home).performClick();
        assertEquals(form.getString(R.string.M_M0079), TestSupport.alertMessage());
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the alert opens DT00300 after a short delay, so the main looper is idled 50
        // ms first.
        TestSupport.idle(50);
        assertEquals(DT00300.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        form.findViewById(R.id.base_btn_gps).performClick();
        // The GPS button's request uses code 2. Refusing it gives M0073.
        form.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(form.getString(R.string.Message_M0073), TestSupport.alertMessage());
    }

    @Test
    public void dateScreenShowsItsWheelsTextsAndOneReadableNumberPerDay() {
        DT00600 form = openForm();
        form.findViewById(R.id.btnSearchDate).performClick();
        DT00604 dateScreen = openDateScreen(shadowOf(form).getNextStartedActivityForResult().intent);
        assertTrue(TestSupport.showsText(dateScreen.findViewById(R.id.wheelView01)));
        assertTrue(TestSupport.showsText(dateScreen.findViewById(R.id.wheelView02)));

        // Today's cell drawn with a cell's width of room on each side: its number lands inside it.
        DateWidgetDayCell today = cell(dateScreen.getWindow().getDecorView(), Calendar.getInstance());
        int width = today.getWidth();
        int height = today.getHeight();
        // The cell is drawn into a bitmap three cells wide, shifted one cell width right, so
        // anything drawn outside the cell falls into the left or right third.
        Bitmap drawn = Bitmap.createBitmap(3 * width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.translate(width, 0);
        today.draw(canvas);
        int[] pixels = new int[3 * width * height];
        drawn.getPixels(pixels, 0, 3 * width, 0, 0, 3 * width, height);
        // pixels[0] is in the left third, which the cell never draws on, so it holds the untouched
        // colour.
        int background = pixels[0];
        boolean numberShown = false;
        for (int i = 0; i < pixels.length; i++) {
            // i % (3 * width) is the pixel's column. Only columns from width up to 2 * width
            // belong to the cell.
            boolean inside = i % (3 * width) >= width && i % (3 * width) < 2 * width;
            assertTrue(inside || pixels[i] == background);
            numberShown |= pixels[i] != background;
        }
        // At least one pixel differs from the untouched colour, so the day number was drawn.
        assertTrue(numberShown);
    }

    /** DT00100 hands on to the form like this. */
    private static DT00600 openForm() {
        Context context = TestSupport.context();
        return Robolectric.buildActivity(DT00600.class,
                new Intent(context, DT00600.class).putExtra("isTop", true)).setup().get();
    }

    private static DT00604 openDateScreen(Intent intent) {
        DT00604 dateScreen = Robolectric.buildActivity(DT00604.class, intent).setup().get();
        // JSEC0001 の応答でカレンダーができる
        assertTrue(TestSupport.idleUntil(() -> cell(dateScreen.getWindow().getDecorView(), Calendar.getInstance()) != null, 5000));
        return dateScreen;
    }

    /** The date screen opened for the day at 9:00. */
    private static Intent dateIntent(Calendar day) {
        SearchResultParams params = new SearchResultParams();
        // The given Calendar itself is set to 9:00, so callers should not reuse it expecting the
        // old time.
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        params.setDate(day.getTime());
        params.search_type = "departure";
        // The params travel as the query string that SearchResultParams.toString builds.
        return new Intent(TestSupport.context(), DT00604.class).putExtra("params", params.toString());
    }

    private static DT00605 openDetail(DT00600 form) {
        form.findViewById(R.id.ll_detail_set).performClick();
        // The detail screen is built from the intent the form started for a result, so its result
        // can be fed back to the form.
        return Robolectric.buildActivity(DT00605.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The detail screen's search button, then the form's own search. */
    private static void searchFromDetail(DT00600 form, DT00605 detail) {
        // The stations are filled in before the detail's search, so the form's own search has both
        // ends.
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        detail.findViewById(R.id.tv_search).performClick();
        shadowOf(form).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    private static Intent searchFromNewForm() {
        DT00600 form = openForm();
        text(form, R.id.actvDepEki, "中川");
        text(form, R.id.actvArvEki, "港町");
        form.findViewById(R.id.btnSearch).performClick();
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /** The results screen with its page loaded (the page itself is not fetched). */
    private static void showResults(Intent search) {
        DT00601 results = Robolectric.buildActivity(DT00601.class, search).setup().get();
        WebView page = results.findViewById(R.id.webview);
        // The WebViewClient's onPageFinished is called by hand with the last loaded URL, as if the
        // page had loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The form's date (today, as it shows it) that it sends to the date screen, moved by the days. */
    private static Calendar formDate(Intent toDate, int days) {
        Map<String, String> date = query(toDate);
        // GregorianCalendar is lenient, so an overflowing day rolls over. Day 25 plus 12 gives the
        // 6th or 7th of the next month.
        return new GregorianCalendar(Integer.parseInt(date.get("year")), Integer.parseInt(date.get("month")) - 1,
                Integer.parseInt(date.get("day")) + days);
    }

    /** Pages the calendar to the day's month and taps the day. */
    private static void tapDay(DT00604 dateScreen, Calendar day) {
        View root = dateScreen.getWindow().getDecorView();
        TextView shownMonth = root.findViewById(R.id.Top_Date);
        String month = day.get(Calendar.YEAR) + "." + (day.get(Calendar.MONTH) + 1);
        // The loop pages forward at most three months, then asserts that the right month is shown.
        for (int i = 0; i < 3 && !month.equals(shownMonth.getText().toString()); i++) {
            root.findViewById(R.id.btn_nextMonth).performClick();
        }
        assertEquals(month, shownMonth.getText().toString());
        assertTrue(TestSupport.idleUntil(() -> cell(root, day) != null, 5000));
        // An ACTION_UP at (0, 0) is given straight to the cell's onTouchEvent. The test counts
        // that as a tap.
        cell(root, day).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle(50);
    }

    /** The calendar's cell of the day, or null. */
    private static DateWidgetDayCell cell(View view, Calendar day) {
        // Cells match on year and day of year, so the time of day plays no part.
        if (view instanceof DateWidgetDayCell) {
            Calendar date = ((DateWidgetDayCell) view).getDate();
            return date.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) ? (DateWidgetDayCell) view : null;
        }
        // A depth-first search of the view tree, returning the first matching cell.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DateWidgetDayCell cell = cell(((ViewGroup) view).getChildAt(i), day);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    /** Location near station 1003, then the nearby-station dialog's row. */
    private static void pickNearby(String station) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7230);
        here.setLongitude(137.7230);
        here.setTime(System.currentTimeMillis());
        // The fix is reported to the LocationManager, and after 50 ms the nearby-station dialog is
        // expected to be the latest one.
        shadowOf(manager).simulateLocation(here);
        TestSupport.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvNearBy);
        int row = indexOf(list, station);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Choosing a row closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Taps the row of the field's drop-down list, as the user does. */
    private static void pick(AutoCompleteTextView field, String station) {
        if (!field.isPopupShowing()) {
            // Typing may already have opened the drop-down; an empty field needs it opened by
            // hand.
            field.showDropDown();
        }
        // The drop-down's list is the content view of the app's latest popup window.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int row = indexOf(list, station);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(station, field.getText().toString());
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so adapters of non-String items work too.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        // A missing row fails the test here rather than clicking a wrong row.
        throw new AssertionError(text + " not in the list");
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }


    private static Map<String, String> query(Intent intent) {
        // Splits the "params" extra into key-value pairs. A key absent from the string comes back
        // null.
        return CommonUtility.getParamtersMap(intent.getStringExtra("params"));
    }
}
