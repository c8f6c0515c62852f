/*
 * Robolectric tests for the route-map screen DT00500. Each test opens it with the intent that the
 * timetable screen or the slide menu would send, then waits for the map to be shown. The map
 * counts as shown once the screen's setting file records MAP. The tests then draw frames until the
 * tiles settle on the expected centre. touch and tap build real pointer events in dp, so drags and
 * pinches go through the view's own gesture handling, and the tests then check the centre, the
 * scale and the full-screen state.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.MapView;
import jp.co.zallador.digitaljrtimetablesp.ui.MiniMapImageView;

@RunWith(RobolectricTestRunner.class)
public class DT00500Test {

    private static final String MAP = "map/route.png";

    private static DT00500 open(Intent intent) {
        // setup() runs the activity through create, start and resume, so its layout and its
        // download start before the test looks.
        return Robolectric.buildActivity(DT00500.class, intent).setup().get();
    }

    /** As DT00700's route-map button opens it. */
    private static Intent forStation(String name) {
        // The station goes in the "params" query string, and previousGamenID names the sender.
        return new Intent(TestSupport.context(), DT00500.class)
                .putExtra("params", "gamenid=DT00500&ekiname=" + name).putExtra("previousGamenID", "DT00700");
    }

    private static String shownMap(DT00500 activity) {
        // Reads the "map" key of the screen's setting file. The wait in awaitMap treats it equal
        // to MAP as the sign that the map has been shown.
        return CommonUtility.getStrProperty(activity, R.string.Comm_DT00500_Setting_File, "map");
    }

    private static MapView mapView(DT00500 activity) {
        // The map view is added as the first child of the dt00500_map container rather than
        // inflated with an id.
        return (MapView) ((ViewGroup) activity.findViewById(R.id.dt00500_map)).getChildAt(0);
    }

    /**
     * Waits for the map to be shown and its tiles (loaded 100 ms later on worker threads) to be
     * placed, drawing frames as the screen would, until the map point at the view's centre is the
     * one given.
     */
    private static MapView awaitMap(DT00500 activity, float centerX, float centerY) {
        assertTrue(TestSupport.idleUntil(() -> MAP.equals(shownMap(activity)), 10000));
        // Lets the delayed tile load be posted before frames are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MapView map = mapView(activity);
        // One off-screen bitmap the size of the view is reused for every frame drawn while
        // polling.
        Canvas frame = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(TestSupport.idleUntil(() -> {
            map.draw(frame);
            return map.getCenterX() == centerX && map.getCenterY() == centerY;
        }, 10000));
        return map;
    }

    /** Touches at the points, given in dp. */
    private static void touch(View view, int action, float[]... points) {
        float density = view.getResources().getDisplayMetrics().density;
        // Pointer i gets id i, so the order of the arrays decides which finger a POINTER_DOWN or
        // POINTER_UP index refers to.
        int count = points.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0] * density;
            coords[i].y = points[i][1] * density;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the x and y precision are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched; the view must not keep it.
        event.recycle();
        // 20 ms of main-looper time after each event lets posted gesture callbacks run before the
        // next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void tap(View view) {
        // Down and up at the same point, 100 dp in, with no move between them.
        touch(view, MotionEvent.ACTION_DOWN, new float[] {100, 100});
        touch(view, MotionEvent.ACTION_UP, new float[] {100, 100});
        // A single tap is confirmed once no second tap can follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void showsTheMapAroundTheStationItIsOpenedFor() {
        DT00500 activity = open(forStation("中川"));

        // Not in the files dir yet: downloaded (JSE00505) with its progress, then centred on 中川's box.
        MapView map = awaitMap(activity, 1680, 1020);
        // The map file now sits under the app's files dir, so the map was downloaded because it
        // was not there before.
        assertTrue(new File(activity.getFilesDir(), MAP).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(((MiniMapImageView) activity.findViewById(R.id.dt00500_miniMap)).getDrawable());
        // A freshly shown map starts at scale 1.
        assertEquals(1f, map.getCurrentScale(), 0f);
        assertEquals("路線図", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void dragScrollsPinchZoomsAndATapTogglesFullScreen() {
        DT00500 activity = open(forStation("中川"));
        MapView map = awaitMap(activity, 1680, 1020);

        touch(map, MotionEvent.ACTION_DOWN, new float[] {200, 200});
        touch(map, MotionEvent.ACTION_MOVE, new float[] {150, 170});
        touch(map, MotionEvent.ACTION_MOVE, new float[] {100, 140});
        touch(map, MotionEvent.ACTION_UP, new float[] {100, 140});
        // 100 x 60 dp at 3 px a dp
        assertEquals(1980, map.getCenterX(), 0.5f);
        assertEquals(1200, map.getCenterY(), 0.5f);

        touch(map, MotionEvent.ACTION_DOWN, new float[] {60, 200});
        touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {60, 200}, new float[] {260, 200});
        // The pinch starts at a span of 300 and doubles it.
        touch(map, MotionEvent.ACTION_MOVE, new float[] {10, 200}, new float[] {310, 200});
        // The first move puts the fingers 300 dp apart (10 to 310) and this one 600 dp apart (-140
        // to 460), so the scale goes from 1 to 2.
        touch(map, MotionEvent.ACTION_MOVE, new float[] {-140, 200}, new float[] {460, 200});
        touch(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {-140, 200}, new float[] {460, 200});
        touch(map, MotionEvent.ACTION_UP, new float[] {-140, 200});
        assertEquals(2f, map.getCurrentScale(), 0.01f);

        // The first tap hides the header; the second one shows it again.
        tap(map);
        assertTrue(activity.isFullScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.base_header).getVisibility());
        tap(map);
        assertFalse(activity.isFullScreen());
    }

    @Test
    public void fromTheMenuTheMapAlreadyDownloadedIsShownWithoutAStation() {
        DT00500 first = open(forStation("中川"));
        awaitMap(first, 1680, 1020);
        File file = new File(first.getFilesDir(), MAP);
        // An mtime of 0 marks the file, so a second download would show up as a changed
        // lastModified.
        assertTrue(file.setLastModified(0));
        // Clearing the setting to "x" makes awaitMap wait for the second screen to show the map
        // again, instead of passing at once on the first screen's value.
        CommonUtility.setStrProperty(first, R.string.Comm_DT00500_Setting_File, "map", "x");

        // The slide menu's extras, no params: the update check (JSE00504) finds no update, so the
        // file is not fetched again, and the map is not moved to a station.
        Intent menu = new Intent(TestSupport.context(), DT00500.class)
                .putExtra("argument", "class " + DT00700.class.getName()).putExtra("menu", "slice_menu");
        DT00500 activity = open(menu);
        // Its top left corner is shown.
        MapView map = awaitMap(activity, mapView(activity).getWidth() / 2f, mapView(activity).getHeight() / 2f);
        // The mtime is still 0, so the update check did not fetch the file again.
        assertEquals(0, file.lastModified());
        assertEquals(1f, map.getCurrentScale(), 0f);
    }

    @Test
    public void aStationOnNoMapGivesTheEnginesMessage() {
        DT00500 activity = open(forStation("遠野"));
        // The message comes from the engine's reply; no map is fetched or shown for this station.
        assertEquals("指定された駅の路線図はありません。", TestSupport.alertMessage());
        assertNull(((MiniMapImageView) activity.findViewById(R.id.dt00500_miniMap)).getDrawable());
        assertFalse(new File(activity.getFilesDir(), MAP).exists());
    }
}
