/*
 * Robolectric tests for the DT01301 rename screen, reached the way a user would reach it. The
 * bookmark list DT01300 is built, put into edit mode and a row tapped, and the intent it starts is
 * used to build DT01301. A rename goes through the dt01301_name field and dt01301_button. The
 * tests then read the bookmark file and the top setting with DT01300Test's helpers.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.STATION;
import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.TRAIN;
import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.file;
import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.row;
import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.top;
import static jp.co.zallador.digitaljrtimetablesp.activity.DT01300Test.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT01301Test {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.context();
    }

    /** Opens the rename screen for a row as the bookmark list's edit mode does. */
    private DT01301 edit(DT01300 list, int position) {
        // Edit mode makes the row tap start DT01301. nextStarted hands over that intent, so the
        // new activity gets the row's fields as extras.
        list.findViewById(R.id.edit_button).performClick();
        row(list, position).performClick();
        return Robolectric.buildActivity(DT01301.class, TestSupport.nextStarted()).setup().get();
    }

    private static EditText name(DT01301 screen) {
        return (EditText) screen.findViewById(R.id.dt01301_name);
    }

    @Test
    public void renameRewritesTheBookmarkAndTheTopSetting() {
        write(context, TRAIN, STATION);
        // Only the name changes; the brief, type, info and date are expected to stay as written.
        String[] renamed = STATION.clone();
        renamed[0] = "いつもの駅";
        // STATION is top beforehand, so the rename must also rewrite the top value to the renamed
        // row.
        CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark), String.join(",", STATION));
        DT01301 screen = edit(Robolectric.buildActivity(DT01300.class).setup().get(), 1);
        name(screen).setText("いつもの駅");
        screen.findViewById(R.id.dt01301_button).performClick();

        List<String[]> rows = file(context);
        assertArrayEquals(TRAIN, rows.get(0));
        assertArrayEquals(renamed, rows.get(1));
        assertEquals(String.join(",", renamed), top(context));
        // Saving starts DT01300 with the extra DT01301=Edit and finishes the rename screen.
        Intent back = TestSupport.nextStarted();
        assertEquals(DT01300.class.getName(), back.getComponent().getClassName());
        assertEquals("Edit", back.getStringExtra("DT01301"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRenamedTopBookmarkWithALineBreakStaysOneRowAndStaysTop() {
        write(context, TRAIN, STATION);
        DT01300 list = Robolectric.buildActivity(DT01300.class).setup().get();
        // TRAIN is made top through the list's own top button, so the setting is exactly what the
        // screen writes.
        row(list, 0).findViewById(R.id.btn_top).performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DT01301 screen = edit(list, 0);
        // TRAIN's name holds a %0a. After the suffix is appended and saved, the stored name keeps
        // %0a in place and the file still has two rows, so the break did not split the row.
        name(screen).append("（朝）");
        screen.findViewById(R.id.dt01301_button).performClick();
        List<String[]> rows = file(context);
        assertEquals(2, rows.size());
        assertEquals("列車時刻表＞快速%0a1号（朝）", rows.get(0)[0]);
        // The top setting follows the rename and equals the new fields joined with commas.
        assertEquals(String.join(",", rows.get(0)), top(context));
    }

    @Test
    public void emptyNameIsRefused() {
        write(context, STATION);
        DT01301 screen = edit(Robolectric.buildActivity(DT01300.class).setup().get(), 0);
        // A lone ideographic space counts as empty. The screen shows Message_M0016, leaves the
        // file as it was and starts nothing.
        name(screen).setText("　");
        screen.findViewById(R.id.dt01301_button).performClick();
        assertEquals(context.getString(R.string.Message_M0016),
                TestSupport.alertMessage());
        assertArrayEquals(STATION, file(context).get(0));
        assertNull(TestSupport.nextStarted());
    }
}
