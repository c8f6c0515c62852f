/*
 * Robolectric tests for the bookmark list DT01300, which reads five-field rows from the bookmark
 * file through CommonUtility and lists the types it knows. Tests fill the file with write and
 * build the activity. They then tap rows, the top button, the delete icons or the drag handle, and
 * check the file, the stored top setting and the intents started. A row tap depends on edit mode,
 * which edit_button toggles. Outside it, the row opens its screen with the stored params. Inside
 * it, the row opens the DT01301 rename screen, and the tests use the delete and drag controls
 * there. DT01301Test shares these static helpers and fixture rows.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT01300Test {

    /** Rows as the screens write them: name, brief, type, info, date. */
    static final String[] TRAIN = {"列車時刻表＞快速%0a1号", "列車時刻表＞快速%0a1号", "DT00800",
            "gamenid=DT00800&trainid=5001&ekiid=1001&dest_ekiid=1004", "20250102080000"};
    /**
     * As in TRAIN, the name and brief are equal, and the info field is the query string passed as
     * params when the row is opened. TRAIN's %0a is the stored form of a line break and arrives as
     * a real newline in the brief extra.
     */
    static final String[] STATION = {"駅時刻表＞緑ヶ丘", "駅時刻表＞緑ヶ丘", "DT00700",
            "gamenid=DT00700&ekiid=1001&trainnum=5", "20250103070000"};
    static final String[] ROUTE = {"経路＞緑ヶ丘～港町", "経路＞緑ヶ丘～港町", "DT00601",
            "dep_node=緑ヶ丘&arv_node=港町&gamenid=DT00601", "20250104060000"};
    /**
     * LINE's info holds only a section id. The direction the list shows for it is not among these
     * fields.
     */
    static final String[] LINE = {"縦型時刻表＞うみかぜ線", "縦型時刻表＞うみかぜ線", "DT00900",
            "gamenid=DT00900&senkuid=1200", "20250105050000"};

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.context();
    }

    /**
     * Appends each row with MODE_APPEND, so rows land in argument order after those already in the
     * file. The size checks show that each test starts from an empty file.
     */
    static void write(Context context, String[]... rows) {
        for (String[] row : rows) {
            CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, row, Context.MODE_APPEND);
        }
    }

    static List<String[]> file(Context context) {
        return CommonUtility.readFileLst(context, R.string.Comm_BOOKMARK_File);
    }

    /**
     * Reads the top bookmark property. A stored top is the five fields joined with commas, and
     * deleting the top row leaves an empty string.
     */
    static String top(Context context) {
        return CommonUtility.getStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark));
    }

    /** The list row at the position, as laid out now. */
    static View row(DT01300 screen, int position) {
        // Idles the main looper first so pending layout runs and the children show the latest
        // data. getChildAt counts laid-out children, which match adapter positions while the first
        // row is the first child.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) screen.findViewById(R.id.listView)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedBookmarkKeepsItsFieldsInTheList() {
        ActivityController<DT01300> controller = Robolectric.buildActivity(DT01300.class).setup();
        DT01300 screen = controller.get();
        Bookmark bookmark = new Bookmark("DT00800");
        bookmark.setBrief(TRAIN[1]);
        bookmark.setInfo(TRAIN[3]);
        // Saving shows a confirmation alert. The file is checked after the positive button and an
        // idle, and its one row then equals bookmark.toArray().
        CommonUtility.saveBookmark(screen, "列車時刻表＞快速1号", bookmark);
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> saved = file(context);
        assertEquals(1, saved.size());
        assertArrayEquals(bookmark.toArray(), saved.get(0));

        // The list is checked only after a pause and resume, which brings the saved row onto it.
        controller.pause().resume();
        row(screen, 0).performClick();
        Intent open = TestSupport.nextStarted();
        assertEquals(DT00800.class.getName(), open.getComponent().getClassName());
        assertEquals(TRAIN[3], open.getStringExtra("params"));

        // In edit mode the same tap opens DT01301, passing each field as its own extra. The brief
        // arrives with %0a turned into a newline, while the title has none because the name was
        // saved without one.
        screen.findViewById(R.id.edit_button).performClick();
        row(screen, 0).performClick();
        Intent edit = TestSupport.nextStarted();
        assertEquals(DT01301.class.getName(), edit.getComponent().getClassName());
        assertEquals("列車時刻表＞快速1号", edit.getStringExtra("title"));
        assertEquals("列車時刻表＞快速\n1号", edit.getStringExtra("brief"));
        assertEquals("DT00800", edit.getStringExtra("typeName"));
        assertEquals(TRAIN[3], edit.getStringExtra("info"));
        assertEquals(saved.get(0)[4], edit.getStringExtra("date"));
    }

    @Test
    public void listsKnownTypesAndOpensEachScreenWithItsParams() {
        // Of the five rows only ROUTE, STATION and LINE are listed. The DT00611_18 row and the
        // four-field "short" row are left out, so row 0 is ROUTE, row 1 STATION and row 2 LINE.
        write(context, ROUTE, new String[] {"18きっぷ", "b", "DT00611_18", "gamenid=DT00611_18", "20250101000000"},
                STATION, LINE, new String[] {"short", "DT00700", "gamenid=DT00700", "20250101000000"});
        DT01300 screen = Robolectric.buildActivity(DT01300.class).setup().get();
        assertEquals(3, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        // The type label is a string resource matching the screen id, here dt01300_601 for
        // DT00601.
        assertEquals(context.getString(R.string.dt01300_601), text(row(screen, 0), R.id.dt01300_type));
        assertEquals("うみかぜ線", text(row(screen, 2), R.id.dt01300_title));
        assertEquals("若葉方面", text(row(screen, 2), R.id.dt01300_direction));

        row(screen, 0).performClick();
        Intent route = TestSupport.nextStarted();
        assertEquals(DT00601.class.getName(), route.getComponent().getClassName());
        assertEquals(ROUTE[3], route.getStringExtra("params"));
        // The route intent carries isBookMark=true, while the station intent has no such extra at
        // all.
        assertTrue(route.getBooleanExtra("isBookMark", false));
        row(screen, 1).performClick();
        Intent station = TestSupport.nextStarted();
        assertEquals(DT00700.class.getName(), station.getComponent().getClassName());
        assertFalse(station.hasExtra("isBookMark"));
    }

    @Test
    public void topButtonStoresTheRowAsTopAfterAsking() {
        write(context, TRAIN, STATION);
        DT01300 screen = Robolectric.buildActivity(DT01300.class).setup().get();
        // Row 1 is STATION. Its top button asks M_M0082 and, once accepted, stores the whole row
        // joined with commas as the top setting.
        row(screen, 1).findViewById(R.id.btn_top).performClick();
        AlertDialog ask = TestSupport.showingAlert();
        assertEquals(context.getString(R.string.M_M0082), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.join(",", STATION), top(context));
    }

    @Test
    public void deletingTheTopBookmarkKeepsTheOthersAndClearsTop() {
        write(context, TRAIN, STATION);
        // STATION is made top directly, so deleting its row must also clear the setting.
        CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark), String.join(",", STATION));
        DT01300 screen = Robolectric.buildActivity(DT01300.class).setup().get();
        // In edit mode, tapping dt01300_img and then dt01300_imgD deletes the row. TRAIN stays as
        // written and top becomes the empty string.
        screen.findViewById(R.id.edit_button).performClick();
        row(screen, 1).findViewById(R.id.dt01300_img).performClick();
        row(screen, 1).findViewById(R.id.dt01300_imgD).performClick();
        List<String[]> left = file(context);
        assertEquals(1, left.size());
        assertArrayEquals(TRAIN, left.get(0));
        assertEquals("", top(context));
    }

    @Test
    public void draggingARowInEditModeReordersTheFileKeepingItsFields() {
        write(context, TRAIN, STATION, ROUTE);
        DT01300 screen = Robolectric.buildActivity(DT01300.class).setup().get();
        // Dragging is done in edit mode. The handle's rectangle is converted into list coordinates
        // so the touch x lands on it.
        screen.findViewById(R.id.edit_button).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        View handle = row(screen, 0).findViewById(R.id.imgDrag);
        Rect from = new Rect();
        handle.getDrawingRect(from);
        list.offsetDescendantRectToMyCoords(handle, from);
        // Dragging row 0 to the middle of row 2 moves TRAIN from first to last. The file order
        // TRAIN, STATION, ROUTE becomes STATION, ROUTE, TRAIN, with every field kept.
        drag(screen, from.centerX());
        List<String[]> order = file(context);
        assertEquals(3, order.size());
        assertArrayEquals(STATION, order.get(0));
        assertArrayEquals(ROUTE, order.get(1));
        assertArrayEquals(TRAIN, order.get(2));

        // Out of edit mode the handle is hidden: the same finger moves nothing.
        screen.findViewById(R.id.edit_button).performClick();
        drag(screen, from.centerX());
        // assertArrayEquals compares the nested row arrays element by element. This checks that
        // both the order and every field are unchanged.
        assertArrayEquals(order.toArray(), file(context).toArray());
    }

    /** A finger at x from the middle of the first row (where the handle is centred) to the third. */
    private static void drag(DT01300 screen, int x) {
        // Rows are fetched through row, which idles first, so their top and bottom come from a
        // finished layout.
        View first = row(screen, 0);
        View target = row(screen, 2);
        // Each y is the middle of a row. For example, a row from 0 to 100 gives 50.
        int fromY = (first.getTop() + first.getBottom()) / 2;
        int toY = (target.getTop() + target.getBottom()) / 2;
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // All three events share one down time and event time. A DOWN at the start, one MOVE to
        // the target and an UP there make the whole drag, and the final idle runs whatever the
        // drop posted before the file is read.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
