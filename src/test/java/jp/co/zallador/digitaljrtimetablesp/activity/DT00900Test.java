/*
 * Exercises the vertical section timetable screen DT00900 with Robolectric. Each test opens it
 * with params like the ones its callers send, then steps the main looper in 100 ms slices until
 * the title has left its default and the body table is visible and filled. Cells are found by
 * their text in the body table (fixedTable) and in the footer (fixedTable2). Effects are checked
 * through started intents, dialogs, and the history, usage-log and bookmark files read back
 * through CommonUtility. The date the screen starts on depends on the clock around 4:00, so date
 * checks accept both the time of opening and the current time.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class DT00900Test {

    /**
     * Kept so that tests can pause and resume the screen, or reopen a fresh one, between steps.
     */
    private ActivityController<DT00900> controller;
    private DT00900 screen;
    /** The clock just before the screen read it. */
    private LocalDateTime openedAt;

    /** Opens the screen with the params its callers send and waits for the table. */
    private void open(String params) {
        Intent intent = new Intent(TestSupport.context(), DT00900.class);
        intent.putExtra("params", params);
        open(intent);
    }

    private void open(Intent intent) {
        TestSupport.setRemainDays(30);
        // Taken before setup, so shownDate and the wheel test can accept a date from either side
        // of a day or 4:00 boundary crossed during the test.
        openedAt = LocalDateTime.now();
        controller = Robolectric.buildActivity(DT00900.class, intent).setup();
        screen = controller.get();
        // The title differs from the default string only once a section has loaded.
        awaitTable(() -> !title().equals(screen.getString(R.string.dt00900_title)));
    }

    /** Waits for a load: the condition, then the table shown again, which the screen does 1 s later. */
    private void awaitTable(BooleanSupplier condition) {
        // The condition is tested first; the table must then have children and be VISIBLE.
        await(() -> condition.getAsBoolean() && ((ViewGroup) screen.findViewById(R.id.fixedTable)).getChildCount() > 0
                && screen.findViewById(R.id.fixedTable).getVisibility() == View.VISIBLE);
    }

    /** Runs the main looper, letting its clock run, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Every check advances the looper clock by 100 ms, so delayed posts come due; the test
        // fails unless TestSupport.idleUntil, given 10000, returns true.
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000));
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.head_title)).getText().toString();
    }

    /** The cells of a table showing the text, in row order. */
    private List<TableCellTextView> cells(int table, String text) {
        List<TableCellTextView> found = new ArrayList<>();
        collect(screen.findViewById(table), text, found);
        return found;
    }

    private static void collect(View view, String text, List<TableCellTextView> found) {
        // A matching cell is kept without searching its children; other view groups are walked in
        // child order, so the list follows the view order.
        if (view instanceof TableCellTextView && text.equals(((TableCellTextView) view).getText())) {
            found.add((TableCellTextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private TableCellTextView cell(String text) {
        // The first match in the body table; if nothing matches, get(0) throws.
        return cells(R.id.fixedTable, text).get(0);
    }

    /** The date on the date button, as yyyyMMdd. */
    private String buttonDate() {
        String text = ((Button) screen.findViewById(R.id.btnRiyohi)).getText().toString();
        // Only valid while the button shows a date: the text up to and including the first '日' is
        // parsed, so "…年3月5日(…)" gives a string ending in "0305".
        return LocalDate.parse(text.substring(0, text.indexOf('日') + 1), DateTimeFormatter.ofPattern("uuuu年M月d日"))
                .format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The date the screen starts on: today, or the day before until 3:59 (by the clock at open or now). */
    private String shownDate() {
        String shown = buttonDate();
        // Hours 0 to 3 count as the day before, e.g. a time of 2:30 accepts yesterday's date.
        assertTrue(shown, List.of(openedAt, LocalDateTime.now()).stream()
                .anyMatch(t -> shown.equals((t.getHour() <= 3 ? t.minusDays(1) : t).format(DateTimeFormatter.BASIC_ISO_DATE))));
        return shown;
    }

    /**
     * Pops the next started intent and fails unless it targets the given class.
     */
    private static Intent started(Class<?> type) {
        Intent next = TestSupport.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void opensTheSectionWithItsTable() {
        open("gamenid=DT00900&senkuid=1100");
        assertEquals("みどり線 港町方面", title());
        assertEquals("港町方面", ((TextView) screen.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals("緑ヶ丘方面", ((TextView) screen.findViewById(R.id.tvRight)).getText().toString());
        // 中川 has two cells in the body of this section; the footer's 行先 header and its three 港町
        // cells are in fixedTable2.
        assertEquals(2, cells(R.id.fixedTable, "中川").size());
        assertEquals(1, cells(R.id.fixedTable, "快速みなと1号").size());
        assertEquals(1, cells(R.id.fixedTable, "812").size());
        assertEquals(1, cells(R.id.fixedTable2, "行先").size());
        assertEquals(3, cells(R.id.fixedTable2, "港町").size());
    }

    @Test
    public void cellsOpenDeparturesAndTheTrain() {
        open("gamenid=DT00900&senkuid=1100");
        cell("桜台").performClick();
        String station = started(DT00700.class).getStringExtra("params");
        // The station cell sends the shown date plus four more characters for the time.
        assertTrue(station, station.startsWith("gamenid=DT00700&ekiid=1002&time=" + shownDate()));
        // The 12 characters after "time=" are yyyyMMdd plus HHmm.
        assertEquals(station.length(), "gamenid=DT00700&ekiid=1002&time=".length() + 12);

        // Paused and resumed between taps, as after coming back from the screen that was just
        // started.
        controller.pause().resume();
        TableCellTextView time = cell("606");
        long t = SystemClock.uptimeMillis();
        // A real touch pair 50 ms apart instead of performClick; the start comes later on the
        // looper, hence the wait before it is read.
        time.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        time.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The cell text "606" is sent zero-padded as "0606".
        assertEquals("gamenid=DT00700&ekiid=1002&time=" + shownDate() + "0606",
                started(DT00700.class).getStringExtra("params"));

        controller.pause().resume();
        // The train-type cell opens DT00800 for train T101 on the shown date.
        cell("普通").performClick();
        assertEquals("gamenid=DT00800&trainid=T101&date=" + shownDate(),
                started(DT00800.class).getStringExtra("params"));
    }

    @Test
    public void longPressMarksTrainsAndStations() {
        open("gamenid=DT00900&senkuid=1100");
        cell("快速みなと1号").performLongClick();
        cell("桜台").performLongClick();
        // the footer is drawn again with its own rows
        await(() -> cells(R.id.fixedTable2, "行先").size() == 1);
        // The redrawn footer has no 列車名 row.
        assertEquals(0, cells(R.id.fixedTable2, "列車名").size());
        // History is read only after pause; the test relies on the entry being in the file by
        // then.
        controller.pause();
        List<String[]> history = CommonUtility.readFileLst(screen, R.string.Comm_DT00900_History_File);
        // Marking 快速みなと1号 and 桜台 puts train T201 and station 1002, as a departure, in the third
        // column of the first row.
        assertTrue(history.get(0)[2], history.get(0)[2].contains("&trainmark=T201&ekimark=1002-発&"));

        // With five trains already in trainmark, marking one more shows Message_M0027 instead.
        open("gamenid=DT00900&senkuid=1100&trainmark=T1|T2|T3|T4|T5");
        cell("快速みなと1号").performLongClick();
        assertEquals(screen.getString(R.string.Message_M0027), TestSupport.alertMessage());
    }

    private String lastHistory() {
        List<String[]> history = CommonUtility.readFileLst(screen, R.string.Comm_DT00900_History_File);
        // The third column of the file's last row.
        return history.get(history.size() - 1)[2];
    }

    @Test
    public void sectionCellJumpsAndBackStepReturns() {
        open("gamenid=DT00900&senkuid=1300");
        cell("みどり線").performClick();
        awaitTable(() -> title().equals("みどり線 港町方面"));
        controller.pause().resume();
        // Jumping from the section cell records train T201 as both trainid and trainmark.
        assertTrue(lastHistory(), lastHistory().contains("&trainid=T201&") && lastHistory().contains("&trainmark=T201&"));

        screen.findViewById(R.id.btnBackSearch).performClick();
        awaitTable(() -> title().equals("ひがし線 西原方面"));
        // After stepping back, the back button is drawn at half alpha; after a direction switch it
        // is at 1.
        assertEquals(0.5f, screen.findViewById(R.id.btnBackSearch).getAlpha(), 0f);
    }

    @Test
    public void nextSectionPopupOpensTheChosenOne() {
        open("gamenid=DT00900&senkuid=1301");
        cell("乗り換え").performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("次の区間", ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = popup.findViewById(R.id.lvNearBy);
        // Choosing list position 1 loads みどり線 港町方面; the wait and the check show the popup has been
        // closed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        awaitTable(() -> title().equals("みどり線 港町方面"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void directionSwitchOpensTheOppositeSection() {
        open("gamenid=DT00900&senkuid=1300");
        // Section 1300 has its footer table hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fixedTable2).getVisibility());
        screen.findViewById(R.id.tvRight).performClick();
        awaitTable(() -> title().equals("ひがし線 中川方面"));
        assertEquals(1f, screen.findViewById(R.id.btnBackSearch).getAlpha(), 0f);
        screen.findViewById(R.id.tvLeft).performClick();
        awaitTable(() -> title().equals("ひがし線 西原方面"));
    }

    private String lastUsageLog() {
        List<String[]> log = CommonUtility.readFileLst(screen, R.string.Comm_Riyo_History_File);
        // Gives "" while the usage log is empty, so a polled condition stays false instead of
        // throwing.
        return log.isEmpty() ? "" : log.get(log.size() - 1)[0];
    }

    @Test
    public void customisedViewAndItsSettingsScreen() {
        open("gamenid=DT00900&senkuid=1300");
        screen.findViewById(R.id.btnCustmize).performClick();
        // The customise button is logged with view=0.
        awaitTable(() -> lastUsageLog().contains("&view=0&"));

        screen.findViewById(R.id.btnDT00901).performClick();
        Intent settings = started(DT00901.class);
        assertEquals("gamenid=DT00901&senkuid=1300&date=" + shownDate(), settings.getStringExtra("params"));
        DT00901 custom = Robolectric.buildActivity(DT00901.class, settings).setup().get();
        ((RadioButton) custom.findViewById(R.id.dt00901_rb_view_1)).setChecked(true);
        custom.findViewById(R.id.dt00901_btn_finish).performClick();
        // DT00901 finishes with result code 1, which is then handed back to the screen to reload
        // with view=1.
        assertEquals(1, shadowOf(custom).getResultCode());
        shadowOf(screen).receiveResult(settings, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        awaitTable(() -> lastUsageLog().contains("&view=1&"));
    }

    /** Opens the date dialog, turns its wheels and confirms. */
    private void pickDay(int type, int day) {
        screen.findViewById(R.id.btnRiyohi).performClick();
        // The first wheel picks the day type and the second picks the day; the setting button must
        // close the dialog.
        AlertDialog wheels = TestSupport.showingAlert();
        ((WheelView) wheels.findViewById(R.id.wheelView01)).setCurrentItem(type);
        ((WheelView) wheels.findViewById(R.id.wheelView02)).setCurrentItem(day);
        wheels.findViewById(R.id.btnSetting).performClick();
        assertTrue(!wheels.isShowing());
    }

    @Test
    public void dayTypeOrDateFromTheWheels() {
        open("gamenid=DT00900&senkuid=1100");
        Button day = screen.findViewById(R.id.btnRiyohi);
        pickDay(0, 0);
        // Type 0, item 0 shows 平日 on the button and is logged as date=1.
        awaitTable(() -> lastUsageLog().contains("&date=1&"));
        assertEquals("平日", day.getText().toString());

        // 指定日, the day after tomorrow (the list starts yesterday, by the clock at open or now)
        pickDay(2, 3);
        // Both candidate dates are built, since the wheel's list was laid out by one clock and the
        // check runs on another.
        List<String> picked = List.of(openedAt.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE),
                LocalDateTime.now().plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE));
        awaitTable(() -> picked.stream().anyMatch(d -> lastUsageLog().contains("&date=" + d + "&")));
        assertTrue(lastUsageLog(), picked.contains(buttonDate()) && lastUsageLog().contains("&date=" + buttonDate() + "&"));
    }

    @Test
    public void dayTypeWheelShowsItsTexts() {
        open("gamenid=DT00900&senkuid=1100");
        screen.findViewById(R.id.btnRiyohi).performClick();
        // Lets the dialog lay out before its wheel's text is checked.
        TestSupport.idle(0);
        AlertDialog wheels = TestSupport.showingAlert();
        assertTrue(TestSupport.showsText(wheels.findViewById(R.id.wheelView01)));
        wheels.findViewById(R.id.btnCancel).performClick();
    }

    @Test
    public void bookmarkKeepsTheSectionAndDayType() {
        open("gamenid=DT00900&senkuid=1100&date=2&ekiid=1002");
        // date=2 is shown as 土曜・休日.
        assertEquals("土曜・休日", ((Button) screen.findViewById(R.id.btnRiyohi)).getText().toString());
        screen.findViewById(R.id.base_btn_bookmark).performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        String[] row = CommonUtility.readFileLst(screen, R.string.Comm_BOOKMARK_File).get(0);
        assertEquals("縦型時刻表＞みどり線 港町方面＞土曜・休日", row[0]);
        assertEquals("DT00900", row[2]);
        // The bookmark row holds the label, the screen id and the params, which carry view=null
        // and station 1002 marked as a departure.
        assertTrue(row[3], row[3].startsWith("gamenid=DT00900&senkuid=1100&date=2&view=null&ekiid=1002&"));
        assertTrue(row[3], row[3].contains("&ekimark=1002-発&"));
    }

    @Test
    public void languageReloadsTheTable() {
        open("gamenid=DT00900&senkuid=1100");
        screen.findViewById(R.id.base_btn_language).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.popupList_listView);
        // Item 1 of the language list is the English entry; choosing it is logged as lang=1 and
        // ends the history params.
        assertEquals(screen.getString(R.string.inbound_lang_en), languages.getAdapter().getItem(1));
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        awaitTable(() -> lastUsageLog().contains("&lang=1&"));
        controller.pause();
        assertTrue(lastHistory(), lastHistory().endsWith("&lang=1"));
    }

    /** A touch at the points, given in dp. */
    private static MotionEvent touch(int action, float... xy) {
        // Points are given in dp and converted to pixels with the display density; a trailing odd
        // value is ignored.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i] * density;
            at[i].y = xy[2 * i + 1] * density;
        }
        long t = SystemClock.uptimeMillis();
        // Every pointer shares one time; after the coordinates come metaState and buttonState 0,
        // precision 1 on both axes, and deviceId, edgeFlags, source and flags 0.
        return MotionEvent.obtain(t, t, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private int columnWidth() {
        // The width of the parent of the 快速みなと1号 cell stands in for the zoomed column width.
        return ((View) cell("快速みなと1号").getParent()).getWidth();
    }

    @Test
    // a window narrower than the zoomed table of the sample section's three trains
    @Config(qualifiers = "+w320dp")
    public void pinchZoomIsKeptAndTheSliderScrolls() {
        open("gamenid=DT00900&senkuid=1100");
        View table = screen.findViewById(R.id.fixedTable);
        int before = columnWidth();
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, 250));
        // Pointer index 1 in the action's index bits marks the second finger as the one going
        // down.
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 250, 230, 250));
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 250, 300, 250));
        // The finger gap grows from 60 dp to 200 dp, then to about 403 dp, the square root of 280²
        // + 290².
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 0, 300, 290));
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 0, 300, 290));
        table.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 0));
        // the whole pinch doubles the scale of 1.5; the screen stops at 2.2
        await(() -> columnWidth() > before);
        // A 150 px column at scale 1.5 should come out at 220 px at the 2.2 limit, to within 1 px.
        assertEquals(before * 2.2f / 1.5f, columnWidth(), 1f);
        controller.pause();

        open("gamenid=DT00900&senkuid=1100");
        // A freshly opened screen starts with the zoom it had before.
        assertEquals(before * 2.2f / 1.5f, columnWidth(), 1f);
        TableFixHeaders footer = screen.findViewById(R.id.fixedTable2);
        SeekBar slider = screen.findViewById(R.id.seekZoom);
        screen.findViewById(R.id.imvNavRight).performClick();
        // After the right arrow, the body's scroll x is positive, and the slider's progress and
        // the footer's scroll both match it.
        int x = ((TableFixHeaders) screen.findViewById(R.id.fixedTable)).getActualScrollX();
        assertTrue(x > 0);
        assertEquals(x, slider.getProgress());
        assertEquals(x, footer.getActualScrollX());
    }

    @Test
    public void noteCellShowsItsNote() {
        open("gamenid=DT00900&senkuid=1100");
        cell("平日").performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("運転日注記", ((TextView) note.findViewById(R.id.header_title)).getText().toString());
        // The note cell's dialog shows the running-day note on two lines.
        assertEquals("平日のみ運転します。\n土曜・休日は運休です。", ((TextView) note.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void noticeLinksToAnotherSection() {
        open("gamenid=DT00900&senkuid=1100");
        screen.findViewById(R.id.base_btn_info).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("中川でうみかぜ線・ひがし線に乗り換えできます。",
                ((TextView) notice.findViewById(R.id.tvComment)).getText().toString());
        ViewGroup links = notice.findViewById(R.id.linearComment);
        // The last child of the notice's list is the link to another section.
        TextView link = (TextView) links.getChildAt(links.getChildCount() - 1);
        assertEquals("ひがし線 西原方面", link.getText().toString());
        link.performClick();
        awaitTable(() -> title().equals("ひがし線 西原方面"));
    }

    @Test
    public void trainNumberSearchOpensTheTrainForAllDays() {
        TestSupport.context();
        DT03100 search = Robolectric.buildActivity(DT03100.class).setup().get();
        ((TextView) search.findViewById(R.id.dt03100_freeword)).setText("103");
        search.findViewById(R.id.btn_search).performClick();
        TestSupport.idle(0);
        ((ListView) search.findViewById(R.id.dt03100_ListView)).getChildAt(0).performClick();

        open(TestSupport.nextStarted());
        assertEquals("みどり線 港町方面", title());
        controller.pause();
        // A train-number search opens with date=0 and view=null, with T103 as both trainid and
        // trainmark.
        assertTrue(lastHistory(), lastHistory().startsWith("gamenid=DT00900&senkuid=1100&date=0&view=null&trainid=T103&"));
        assertTrue(lastHistory(), lastHistory().contains("&trainmark=T103&"));
    }

    @Test
    public void opensAsTheRouteResultSendsIt() {
        LocalDateTime day = LocalDateTime.now().plusDays(1);
        open("gamenid=DT00900&senkuid=1101&date=" + day.format(DateTimeFormatter.BASIC_ISO_DATE)
                + "&trainid=T202&ekiid=1004&dest_ekiid=1001");
        // A date in the params is shown on the button, followed by "(".
        assertTrue(((Button) screen.findViewById(R.id.btnRiyohi)).getText().toString().startsWith(
                day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日("));
        controller.pause();
        assertTrue(lastHistory(), lastHistory().contains("&trainmark=T202&"));
        // The route's boarding station 1004 is marked as a departure and its alighting station
        // 1001 as an arrival.
        assertTrue(lastHistory(), lastHistory().contains("1004-発") && lastHistory().contains("1001-着"));
    }
}
