/*
 * Tests the search screen DT00400, which searches a typed word as stations, lines or trains
 * depending on the selected tab. Typing triggers the search once the looper idles. Results appear
 * in a count and type heading, in a ListView for stations, or in an expandable list for lines and
 * trains. Tapping a result starts another screen, whose params extra is checked. Each search
 * appends a line to the usage-log file, which is how the tests tell whether a search ran. The
 * helpers open the screen with or without params, type a word, read a TextView, tap a child of the
 * first group, and take the next started intent.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00400Test {

    /**
     * A null params value adds no extra, so the screen opens on its default tab and word.
     */
    private DT00400 open(String params) {
        Intent intent = new Intent(TestSupport.context(), DT00400.class);
        if (params != null) {
            intent.putExtra("params", params);
        }
        return Robolectric.buildActivity(DT00400.class, intent).setup().get();
    }

    /**
     * idle(0) lets the search that the text change triggers run before the test checks its
     * results.
     */
    private static void type(DT00400 screen, String word) {
        ((EditText) screen.findViewById(R.id.dt00400_freeword)).setText(word);
        TestSupport.idle(0);
    }

    private static String text(DT00400 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Expands the first group and taps its child. */
    private static void tapChild(DT00400 screen, int child) {
        // After expandGroup, the group's header view comes first, so child n is at getChildAt(1 +
        // n); child 1, for example, is at index 2. This holds only for group 0 while the list is
        // scrolled to the top.
        ExpandableListView list = screen.findViewById(R.id.dt00400_expandableListView);
        list.expandGroup(0);
        TestSupport.idle(0);
        list.getChildAt(1 + child).performClick();
    }

    /**
     * Takes the next started intent and checks that it targets the given class.
     */
    private static Intent started(Class<?> type) {
        Intent next = TestSupport.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void stationForAWordOpensItsDepartures() {
        DT00400 screen = open(null);
        type(screen, "みどり");
        assertEquals("駅検索", text(screen, R.id.dt00400_search_type));
        assertEquals("1件", text(screen, R.id.dt00400_count));
        View row = ((ListView) screen.findViewById(R.id.dt00400_ListView)).getChildAt(0);
        assertEquals("緑ヶ丘", ((TextView) row.findViewById(R.id.dt00400_eki_name)).getText().toString());
        assertEquals("みどりがおか　みどり県", ((TextView) row.findViewById(R.id.dt00400_eki_kana)).getText().toString());
        List<String[]> log = CommonUtility.readFileLst(screen, R.string.Comm_Riyo_History_File);
        // The newest usage-log line's first field records the query and search_type=0 for the
        // station tab.
        assertEquals("gamenid=DT00400&search_query=みどり&search_type=0&os_type=4", log.get(log.size() - 1)[0]);

        row.performClick();
        // Tapping the station row passes its id, 1001.
        assertEquals("gamenid=DT00700&ekiid=1001", started(DT00700.class).getStringExtra("params"));
    }

    @Test
    public void linesForAWordOpenTheirTimetables() {
        DT00400 screen = open(null);
        type(screen, "うみかぜ線");
        // Switching to tab b reruns the current word as a line search. It finds 2 hits in a single
        // group.
        screen.findViewById(R.id.dt00400_search_b).performClick();
        assertEquals("2件", text(screen, R.id.dt00400_count));
        ExpandableListView list = screen.findViewById(R.id.dt00400_expandableListView);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        tapChild(screen, 1);
        assertEquals("gamenid=DT00900&senkuid=1201", started(DT00900.class).getStringExtra("params"));
        // the tab is kept for the next visit
        assertTrue(open(null).findViewById(R.id.dt00400_search_b).isSelected());
    }

    @Test
    public void trainsForAWordOpenTheirTimetables() {
        DT00400 screen = open(null);
        // The train tab is chosen before typing, so the first search is already a train search.
        screen.findViewById(R.id.dt00400_search_c).performClick();
        type(screen, "みなと");
        assertEquals("列車検索", text(screen, R.id.dt00400_search_type));
        assertEquals(2, ((ExpandableListView) screen.findViewById(R.id.dt00400_expandableListView))
                .getExpandableListAdapter().getGroupCount());
        tapChild(screen, 0);
        assertEquals("gamenid=DT00800&trainid=T201", started(DT00800.class).getStringExtra("params"));
    }

    @Test
    public void otherTrainsOpenTheSectionTheyRunOn() {
        // Opening with search_type=2 selects tab c and runs 普通 straight away, giving 6 hits.
        DT00400 screen = open("gamenid=DT00400&search_query=普通&search_type=2");
        assertTrue(screen.findViewById(R.id.dt00400_search_c).isSelected());
        assertEquals("6件", text(screen, R.id.dt00400_count));
        // Child 3 of the first group opens DT00900 for section 1201, not a train timetable.
        tapChild(screen, 3);
        assertEquals("gamenid=DT00900&senkuid=1201", started(DT00900.class).getStringExtra("params"));
    }

    @Test
    public void wordWithoutHitsShowsTheEngineMessage() {
        DT00400 screen = open(null);
        // A word with hits followed by one without them shows the engine's message and hides the
        // header and list.
        type(screen, "みどり");
        type(screen, "みどりx");
        assertEquals("該当するデータはありません。", text(screen, R.id.dt00400_error));
        assertEquals(View.GONE, screen.findViewById(R.id.dt00400_header).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dt00400_ListView).getVisibility());
    }

    @Test
    public void emptyWordSearchesNothing() {
        DT00400 screen = open(null);
        type(screen, "みどりx");
        // A lone full-width space counts as empty. No error is shown, the header stays hidden, and
        // switching tabs adds no log line.
        type(screen, "　");
        assertEquals("", text(screen, R.id.dt00400_error));
        assertEquals(View.GONE, screen.findViewById(R.id.dt00400_header).getVisibility());
        int logged = CommonUtility.readFileLst(screen, R.string.Comm_Riyo_History_File).size();
        screen.findViewById(R.id.dt00400_search_b).performClick();
        assertEquals(logged, CommonUtility.readFileLst(screen, R.string.Comm_Riyo_History_File).size());

        // as the start screen's search sends an empty word
        DT00400 opened = open("gamenid=DT00400&search_query=&search_type=0");
        // Opening with an empty search_query leaves the field empty and the header hidden.
        assertEquals("", ((EditText) opened.findViewById(R.id.dt00400_freeword)).getText().toString());
        assertEquals(View.GONE, opened.findViewById(R.id.dt00400_header).getVisibility());
    }
}
