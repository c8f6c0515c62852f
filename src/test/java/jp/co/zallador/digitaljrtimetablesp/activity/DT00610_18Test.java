/*
 * Robolectric tests for the DT00610_18 search form and its hand-off to DT00611_18. start sets the
 * remaining days through TestSupport before building the activity. Small helpers read or set a
 * TextView's text, and build or parse the date label on btnSearchDate. The tests cover the query a
 * search sends, the required stations, station suggestions, swapping and clearing stations, moving
 * the date wheel, bookmarks, and restoring the form from the result screen's returned data. drag
 * feeds a scripted touch gesture to a WheelView.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class DT00610_18Test {

    static DT00610_18 start() {
        // This runs before the build, so the value is in place when setup() runs the activity's
        // creation.
        TestSupport.setRemainDays(30);
        Intent intent = new Intent(TestSupport.context(), DT00610_18.class);
        return Robolectric.buildActivity(DT00610_18.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** "2026年12月17日(" for the day: the date label up to its weekday or holiday mark. */
    static String day(LocalDate day) {
        return day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日(";
    }

    /** The day a date label shows. */
    static LocalDate shown(String label) {
        // The label is cut just after the first 日, and the single-letter M and d in the pattern
        // let one-digit and two-digit months and days both parse.
        return LocalDate.parse(label.substring(0, label.indexOf('日') + 1), DateTimeFormatter.ofPattern("uuuu年M月d日"));
    }

    @Test
    public void searchOpensTheResultWithTheFormAsQuery() {
        LocalDate before = LocalDate.now();
        DT00610_18 form = start();
        String date = text(form, R.id.btnSearchDate);
        // The label ends with a space followed by the time, so everything after the first space is
        // the hour:minute part reused below.
        String time = date.substring(date.indexOf(' ') + 1);
        // Today, as the clock read it just before or after the form opened.
        assertTrue(date, date.startsWith(day(before)) || date.startsWith(day(LocalDate.now())));
        type(form, R.id.actvDepEki, "緑ヶ丘");
        type(form, R.id.actvArvEki, "港町");
        // Only the second via field is filled, so in the query via_node02 carries the station and
        // via_node01 and via_node03 stay empty.
        type(form, R.id.actvPassEki02, "中川");
        form.findViewById(R.id.btnSearch).performClick();

        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(DT00611_18.class.getName(), next.getComponent().getClassName());
        assertEquals("DT00610_18", next.getStringExtra("previousGamenID"));
        String[] hm = time.split(":");
        // The expected query is rebuilt from the label. The date comes from shown(date), the hour
        // is padded with %02d, and the minute is copied as displayed, so a label time of 9:05
        // gives hour=09&minute=05. The options after the time are the form's untouched state,
        // ending in 18kippu=on.
        assertEquals("gamenid=DT00611&dep_node=緑ヶ丘&arv_node=港町&via_node01=&via_node02=中川&via_node03="
                + String.format("&year=%1$tY&month=%1$tm&day=%1$td&hour=%2$02d&minute=%3$s", shown(date),
                Integer.parseInt(hm[0]), hm[1])
                + "&search_type=departure&shinkansen=off&bus=off&ship=off&airplane=off&shindai=off&express=off"
                + "&nozomi=off&jr=on&privately=on&sort=time&transfer=normal&max_route=5&nearexpress=on"
                + "&faretype=ic&use_pass=off&jrpass=off&zipangu=off&18kippu=on", next.getStringExtra("params"));
    }

    @Test
    public void searchNeedsDepartureAndArrival() {
        DT00610_18 form = start();
        // With both stations empty, the departure check fires first. Dismissing that alert and
        // filling only departure leads to the arrival alert, and no activity is started.
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals("出発駅を入力してください。", TestSupport.alertMessage());
        TestSupport.showingAlert().dismiss();
        type(form, R.id.actvDepEki, "緑ヶ丘");
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals("到着駅を入力してください。", TestSupport.alertMessage());
        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void typedTextGetsStationSuggestions() {
        DT00610_18 form = start();
        AutoCompleteTextView arrival = form.findViewById(R.id.actvArvEki);
        arrival.setText("港");
        // Suggestions arrive asynchronously, so idleUntil keeps idling, within a time limit, until
        // the adapter holds exactly one item.
        assertTrue(TestSupport.idleUntil(() -> arrival.getAdapter().getCount() == 1, 10000));
        assertEquals("港町", arrival.getAdapter().getItem(0));
    }

    @Test
    public void swapTurnsTheRouteAroundAndClearEmptiesIt() {
        DT00610_18 form = start();
        type(form, R.id.actvDepEki, "緑ヶ丘");
        type(form, R.id.actvArvEki, "港町");
        type(form, R.id.actvPassEki01, "桜台");
        type(form, R.id.actvPassEki03, "中川");
        // Departure and arrival are exchanged, and the filled via stations come out in reverse
        // order, moved to the front. Here 桜台, empty, 中川 becomes 中川, 桜台, empty.
        form.findViewById(R.id.btnExchangeEki).performClick();
        assertEquals("港町", text(form, R.id.actvDepEki));
        assertEquals("緑ヶ丘", text(form, R.id.actvArvEki));
        assertEquals("中川", text(form, R.id.actvPassEki01));
        assertEquals("桜台", text(form, R.id.actvPassEki02));
        assertEquals("", text(form, R.id.actvPassEki03));

        // btnClear2 empties only the via fields and leaves the departure station as it was;
        // btnClear then empties departure and arrival.
        form.findViewById(R.id.btnClear2).performClick();
        assertEquals("", text(form, R.id.actvPassEki01) + text(form, R.id.actvPassEki02));
        assertEquals("港町", text(form, R.id.actvDepEki));
        form.findViewById(R.id.btnClear).performClick();
        assertEquals("", text(form, R.id.actvDepEki) + text(form, R.id.actvArvEki));
    }

    @Test
    public void dateWheelSetsTheNextDay() {
        DT00610_18 form = start();
        Button date = form.findViewById(R.id.btnSearchDate);
        LocalDate today = shown(date.getText().toString());
        String time = date.getText().toString().split(" ")[1];
        date.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView days = dialog.findViewById(R.id.wheelView01);
        // The wheel is taken to show three rows, so one row is a third of its height; dragging by
        // minus that height moves the day wheel on by one day.
        int itemHeight = days.getHeight() / 3;
        assertTrue(itemHeight > 0);
        drag(days, -itemHeight);
        // btnSetting applies the wheels to the label: the date moves one day forward and the time
        // after ") " stays the same.
        dialog.findViewById(R.id.btnSetting).performClick();

        assertTrue(date.getText().toString(), date.getText().toString().startsWith(day(today.plusDays(1))));
        assertTrue(date.getText().toString().endsWith(") " + time));
    }

    @Test
    public void dateDialogWheelsShowTheirTexts() {
        start().findViewById(R.id.btnSearchDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int wheel : new int[] {R.id.wheelView01, R.id.wheelView02, R.id.wheelView03}) {
            // Each of the three wheels in the date dialog must draw some text.
            assertTrue(TestSupport.showsText(dialog.findViewById(wheel)));
        }
    }

    private static void drag(View view, int dy) {
        // The gesture is DOWN at the centre, then four MOVE events 100 ms apart in event time,
        // each a quarter of dy further, then UP at the full offset. With dy of -30 the moves land
        // at -7.5, -15, -22.5 and -30 from the centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling afterwards lets any scrolling or settling the wheel posts finish before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarkSavesTheFormAndSavedResultsOpenForNow() {
        Context context = TestSupport.context();
        // The stored query has no date or time fields; opening it should append today's year,
        // month and day followed by an hour field.
        String info = "gamenid=DT00611&dep_node=桜台&arv_node=北浜&via_node01=&via_node02=&via_node03="
                + "&search_type=departure&jr=on&privately=on&sort=time&transfer=normal&max_route=5&faretype=ic"
                + "&18kippu=on&lang=ja";
        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File,
                "週末,18きっぷ経路＞桜台～北浜,DT00611_18," + info + ",20260501120000\n", Context.MODE_PRIVATE);
        DT00610_18 form = start();
        type(form, R.id.actvDepEki, "緑ヶ丘");
        type(form, R.id.actvArvEki, "港町");
        // Bookmarking the form appends a second line with screen id DT00610_18 and the form's
        // query, whose date and time fields are empty.
        form.findViewById(R.id.base_btn_bookmark).performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> bookmarks = CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
        assertEquals(2, bookmarks.size());
        assertEquals("18きっぷ経路検索＞緑ヶ丘～港町", bookmarks.get(1)[0]);
        assertEquals("DT00610_18", bookmarks.get(1)[2]);
        assertTrue(bookmarks.get(1)[3], bookmarks.get(1)[3].startsWith("gamenid=DT00610_18&dep_node=緑ヶ丘"
                + "&arv_node=港町&via_node01=&via_node02=&via_node03=&year=&month=&day=&hour=&minute="
                + "&search_type=departure"));

        ListView saved = form.findViewById(R.id.lvBookMark);
        ListAdapter rows = saved.getAdapter();
        // The saved list shows one row, the pre-existing 週末 bookmark, even though the file now
        // holds two lines.
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, saved);
        assertEquals("週末", ((TextView) row.findViewById(R.id.title)).getText().toString());
        LocalDate before = LocalDate.now();
        // Tapping the saved row starts DT00611_18 with the stored query followed by the current
        // date.
        saved.performItemClick(row, 0, 0);
        LocalDate after = LocalDate.now();
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(DT00611_18.class.getName(), next.getComponent().getClassName());
        // Today, as the clock read it just before or after the tap.
        String params = next.getStringExtra("params");
        String today = info + "&year=%1$tY&month=%1$tm&day=%1$td&hour=";
        assertTrue(params, params.startsWith(String.format(today, before)) || params.startsWith(String.format(today, after)));
    }

    @Test
    public void backFromTheResultRestoresTheForm() {
        DT00610_18 form = start();
        type(form, R.id.actvDepEki, "緑ヶ丘");
        type(form, R.id.actvArvEki, "港町");
        form.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;

        // The result screen is built from the exact intent the form sent, so it opens with the
        // form's query.
        DT00611_18 result = Robolectric.buildActivity(DT00611_18.class, search).setup().get();
        type(result, R.id.actvArvEki, "北浜");
        ((RadioButton) result.findViewById(R.id.rb_search_type_02)).setChecked(true);
        result.findViewById(R.id.base_imv_back).performClick();
        // Going back sets result code 1, and the returned intent carries the result screen's
        // current fields, here the changed arrival and the second search-type button.
        assertEquals(1, shadowOf(result).getResultCode());

        // Blanking arrival on the form first shows that the value checked afterwards comes from
        // the returned data.
        type(form, R.id.actvArvEki, "");
        // receiveResult hands the form the result code and intent with the same request intent, as
        // if the result screen had finished.
        shadowOf(form).receiveResult(search, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals("緑ヶ丘", text(form, R.id.actvDepEki));
        assertEquals("北浜", text(form, R.id.actvArvEki));
        assertTrue(((RadioButton) form.findViewById(R.id.rb_search_type_02)).isChecked());
    }
}
