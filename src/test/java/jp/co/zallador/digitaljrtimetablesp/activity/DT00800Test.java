/*
 * Drives the train timetable screen DT00800 under Robolectric. Each test opens it with a "params"
 * query string, runs the main looper, and then reads the header texts, the stop rows of the
 * timetable table and the running-day calendar. Helpers turn the stop rows into strings, find a
 * stop's name cell or a date's calendar cell, and send a tap as a touch down and up. A tap on a
 * stop is checked through the next started intent, which must carry DT00700 params for that
 * station and time; a tap on a day is checked through the shown date label.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;

@RunWith(RobolectricTestRunner.class)
public class DT00800Test {

    /**
     * Opens the screen and then idles the main looper, so work that setup posted has run before
     * the caller reads any view.
     */
    private static ActivityController<DT00800> open(String params) {
        TestSupport.setRemainDays(30);
        Intent intent = new Intent(TestSupport.context(), DT00800.class).putExtra("params", params);
        ActivityController<DT00800> controller = Robolectric.buildActivity(DT00800.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each stop row as "name arrival departure platform" and its background colour. */
    private static List<String> stops(DT00800 activity) {
        TableLayout table = activity.findViewById(R.id.dt00800_timetables);
        List<String> rows = new ArrayList<>();
        // Starts at 1, so the table's first child is never read as a stop; stop() skips it the
        // same way.
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            TextView name = row.findViewById(R.id.dt00800_tvEki);
            // An empty time leaves two spaces, e.g. "緑ヶ丘  7:00 1 fffff1cf" for a first stop with
            // no arrival; the colour is the name cell's ARGB in hex, and the cast needs a
            // ColorDrawable background.
            rows.add(name.getText() + " " + text(row, R.id.dt00800_tvArv) + " " + text(row, R.id.dt00800_tvDep) + " "
                    + text(row, R.id.dt00800_tvLine) + " "
                    + Integer.toHexString(((ColorDrawable) name.getBackground()).getColor()));
        }
        return rows;
    }

    private static TextView stop(DT00800 activity, String name) {
        TableLayout table = activity.findViewById(R.id.dt00800_timetables);
        for (int i = 1; i < table.getChildCount(); i++) {
            TextView eki = table.getChildAt(i).findViewById(R.id.dt00800_tvEki);
            if (eki != null && name.equals(eki.getText().toString())) {
                return eki;
            }
        }
        // A name with no row fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    /** The cell of a date on its own month's page (a page also shows days of the months around it). */
    private static DateWidgetDayCell day(View root, Calendar date) {
        // Calendar.equals compares the exact instant, not just the day, so callers build dates
        // with clear() as firstDay does; the private bIsActiveMonth flag rules out the spill-over
        // days from neighbouring months.
        if (root instanceof DateWidgetDayCell && ((DateWidgetDayCell) root).getDate().equals(date)
                && ReflectionHelpers.<Boolean>getField(root, "bIsActiveMonth")) {
            return (DateWidgetDayCell) root;
        }
        // Searches the children depth-first and returns the first match, or null if the subtree
        // has none.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DateWidgetDayCell cell = day(((ViewGroup) root).getChildAt(i), date);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1,1), inside the view, form a click; the idle runs the click, which the
        // view may post rather than run at once.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String yyyyMMdd(Calendar date) {
        // "%1$" reuses the single argument three times: a four-digit year, then month and day
        // zero-padded, so month 3, day 5 ends in "0305".
        return String.format("%1$tY%1$tm%1$td", date);
    }

    private static String shownDate(Calendar date) {
        // MONTH is zero-based, hence the +1; nothing is padded, so month index 2, day 5 gives
        // "3月5日の時刻".
        return (date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日の時刻";
    }

    @Test
    public void showsTheTrainWithItsStopsFromDepartureToDestinationMarked() {
        Calendar today = Calendar.getInstance();
        // As a route result's train opens it: 緑ヶ丘 to 中川 on 快速みなと1号.
        DT00800 activity = open("gamenid=DT00800&date=" + yyyyMMdd(today)
                + "&trainid=T201&ekiid=1001&dest_ekiid=1003").get();

        assertEquals("201", text(activity, R.id.dt00800_tvTrainNo));
        assertEquals("快速", text(activity, R.id.dt00800_tvTrainType));
        assertEquals("みなと1号", text(activity, R.id.dt00800_tvTrainName));
        assertEquals("全車自由席", text(activity, R.id.dt00800_tvEquip));
        assertEquals("桜台は通過します。", text(activity, R.id.dt00800_tvKiji));
        assertEquals(shownDate(today), text(activity, R.id.dt00800_tvDispDate));
        // The departure (1001) and destination (1003) name cells each get their own colour, while
        // 港町, past the destination, stays opaque white.
        assertEquals(List.of("緑ヶ丘  7:00 1 fffff1cf", "中川 7:08 7:09 2 ffffe09c", "港町 7:14  1 ffffffff"),
                stops(activity));

        // The params carry 中川's arrival 7:08 as "0708" after the date, not its departure 7:09.
        stop(activity, "中川").performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00700.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT00700&ekiid=1003&time=" + yyyyMMdd(today) + "0708", next.getStringExtra("params"));
    }

    /** The first day after the given one whose cell in the calendar is (or is not) a running day. */
    private static Calendar firstDay(View calendar, Calendar after, boolean running) {
        // Works on a date-only copy, so the cell lookup's equals match can succeed; the search
        // starts on the day after "after".
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(after.get(Calendar.YEAR), after.get(Calendar.MONTH), after.get(Calendar.DAY_OF_MONTH));
        do {
            date.add(Calendar.DAY_OF_MONTH, 1);
        } while (day(calendar, date).isbSelected() != running);
        return date;
    }

    @Test
    public void tappingARunningDayOrTheArrowsAndThenADayReloadsThatDate() {
        Calendar today = Calendar.getInstance();
        // 普通103 runs on weekdays only.
        DT00800 activity = open("gamenid=DT00800&trainid=T103&date=" + yyyyMMdd(today)).get();
        View calendar = activity.findViewById(R.id.calendar_pager);

        // A day the train does not run on is ignored: the date label stays at today.
        tap(day(calendar, firstDay(calendar, today, false)));
        assertEquals(shownDate(today), text(activity, R.id.dt00800_tvDispDate));

        Calendar running = firstDay(calendar, today, true);
        tap(day(calendar, running));
        assertEquals(shownDate(running), text(activity, R.id.dt00800_tvDispDate));
        stop(activity, "桜台").performClick();
        assertEquals("gamenid=DT00700&ekiid=1002&time=" + yyyyMMdd(running) + "0806",
                TestSupport.nextStarted().getStringExtra("params"));

        // The next month's page, and a day on it.
        activity.findViewById(R.id.imv_nav_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) calendar;
        assertEquals(1, pager.getCurrentItem());
        Calendar nextMonth = (Calendar) today.clone();
        nextMonth.add(Calendar.MONTH, 1);
        // A lenient Calendar turns day 0 into the last day of the month before, e.g. today in
        // March gives 31 March, so the search begins on the 1st of the page that was just shown.
        nextMonth.set(Calendar.DAY_OF_MONTH, 0);
        running = firstDay(calendar, nextMonth, true);
        tap(day(calendar, running));
        assertEquals(shownDate(running), text(activity, R.id.dt00800_tvDispDate));
        // Tapping a day on the second page reloads without moving the pager back to the first.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aTrainWithoutDataGivesTheEnginesMessageAndNoStops() {
        // Without a date or stops, the engine's message is shown as an alert and the date label is
        // grey.
        DT00800 activity = open("gamenid=DT00800&trainid=T999").get();
        assertEquals("指定された列車の情報はありません。", TestSupport.alertMessage());
        assertEquals(List.of(), stops(activity));
        assertEquals(Color.GRAY, ((TextView) activity.findViewById(R.id.dt00800_tvDispDate)).getCurrentTextColor());
    }

    @Test
    public void aTrainWithoutRunningDaysStillShowsItsStops() {
        // No date is passed here; the two stops still come out, the last with its own background.
        DT00800 activity = open("gamenid=DT00800&trainid=T104").get();
        assertEquals(List.of("緑ヶ丘  9:00 1 ffffffff", "港町 9:18  1 fff7f7f7"), stops(activity));
    }
}
