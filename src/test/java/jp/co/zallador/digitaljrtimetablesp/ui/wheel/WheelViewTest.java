/*
 * Opens DT00604 with a params string for today at 23:30 and waits until its month grid holds a
 * DateWidgetDayCell. It then drags the hour WheelView upward with slow touch events. It reads the
 * hour back from the result intent that DT00604 sets after a day is tapped and tv_finish is
 * pressed. One test checks that a 1.7-item drag settles two items on, wrapping 23 to 0 to 1, with
 * the changing listener told of each step. The other checks that for the firsttrain search type
 * the hour stays 23.
 */
package jp.co.zallador.digitaljrtimetablesp.ui.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00604;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;

/** The hour wheel of DT00604's date-time picker (DT00604F), opened as DT00600 opens it. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private Activity activity;
    private WheelView hours;

    /** Opens DT00604 at 23:30 with the search type, and waits for the month calendar. */
    private void open(String searchType) {
        TestSupport.context();
        Calendar today = Calendar.getInstance();
        SearchResultParams params = new SearchResultParams();
        params.year = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1.
        params.month = today.get(Calendar.MONTH) + 1;
        params.day = today.get(Calendar.DAY_OF_MONTH);
        params.hour = 23;
        params.minute = 30;
        params.search_type = searchType;
        Intent intent = new Intent().putExtra("params", params.toString());
        activity = Robolectric.buildActivity(DT00604.class, intent).setup().get();
        // The wait is asserted, so if the calendar never fills, the test fails here instead of
        // failing later on a null cell.
        assertTrue(TestSupport.idleUntil(() -> dayCell() != null, 10000));
        hours = (WheelView) activity.findViewById(R.id.wheelView01);
    }

    private DateWidgetDayCell dayCell() {
        return find(activity.findViewById(R.id.gridView1));
    }

    /**
     * Searches depth-first in child order and returns the first DateWidgetDayCell found, or null
     * when the subtree has none.
     */
    private static DateWidgetDayCell find(View view) {
        if (view instanceof DateWidgetDayCell) {
            return (DateWidgetDayCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DateWidgetDayCell cell = find(((ViewGroup) view).getChildAt(i));
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Drags the wheel up by the given number of item heights, as slowly as a finger on a fine
     * screen (0.4 px per move, no fling), and lets it settle.
     */
    private void dragUp(float items) {
        // One item is taken as a third of the wheel's height. For example, 1.7 items on a 300 px
        // wheel is 170 px.
        float distance = items * hours.getHeight() / 3f;
        float x = hours.getWidth() / 2f;
        // The drag starts 2 px above the bottom edge, so the down event lands inside the wheel.
        float y = hours.getHeight() - 2;
        long now = SystemClock.uptimeMillis();
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // For example, 170 px at 0.4 px per step is 425 moves, each 10 ms after the last.
        int moves = (int) (distance / 0.4f);
        for (int i = 1; i <= moves; i++) {
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x,
                    y - distance * i / moves, 0));
        }
        // The up event comes 10 ms after the last move and at the same point, so the release adds
        // no further travel.
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * moves + 10, MotionEvent.ACTION_UP, x,
                y - distance, 0));
        TestSupport.idle(500);
    }

    /** Picks a day and presses 条件更新: the hour DT00604 returns. */
    private String returnedHour() {
        DateWidgetDayCell cell = dayCell();
        long now = SystemClock.uptimeMillis();
        // The tap at (1, 1) lands inside the first day cell, with a down and an up 50 ms apart.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        activity.findViewById(R.id.tv_finish).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // CommonUtility.getParamtersMap splits the returned params string into keys, so hour comes
        // back as text such as "01".
        Map<String, String> params = CommonUtility.getParamtersMap(result.getStringExtra("params"));
        return params.get("hour");
    }

    @Test
    public void dragSettlesOnTheNearestItemWrapsAndTellsEachChange() {
        open("departure");
        List<String> changes = new ArrayList<String>();
        // Each change is recorded as old>new, so the order and the number of steps can both be
        // compared.
        hours.addChangingListener((wheel, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
        assertEquals(23, hours.getCurrentItem());

        dragUp(1.7f);

        // A 1.7-item drag settles on the nearest whole item, which is two steps on. The wheel
        // wraps from 23 to 0, and the listener fires once per step rather than once per drag.
        assertEquals("[23>0, 0>1]", changes.toString());
        assertEquals("01", returnedHour());
    }

    @Test
    public void disabledWheelForFirstTrainIgnoresDrags() {
        open("firsttrain");
        // The same kind of drag as above, two items this time; the hour returned is still 23.
        dragUp(2);
        assertEquals("23", returnedHour());
    }
}
