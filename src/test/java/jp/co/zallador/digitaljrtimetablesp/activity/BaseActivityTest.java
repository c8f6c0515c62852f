/*
 * Checks the shared header and the licence check by building real activities under Robolectric and
 * watching which intents they start. Each test first sets the licence's remaining days through
 * TestSupport.setRemainDays or CommonUtility settings, then opens a screen. That order is required
 * because the check runs inside setup(), and isFinishing is read straight after. Header buttons
 * are tapped with performClick, and each started intent is taken from TestSupport.nextStarted,
 * which these tests treat as returning null when nothing was started.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/** The common frame, through the train timetable DT00800 (header with bookmark, licence check). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Builds DT00800 with a params extra naming a train and two station ids, and runs setup() so
     * the activity is created, started and resumed before it is returned.
     */
    private static DT00800 openTrain() {
        Intent intent = new Intent(TestSupport.context(), DT00800.class);
        intent.putExtra("params", "gamenid=DT00800&trainid=T101&ekiid=1001&dest_ekiid=1004");
        return Robolectric.buildActivity(DT00800.class, intent).setup().get();
    }

    @Test
    public void headerBackClosesTheScreen() {
        // Thirty remaining days pass the licence check, so only the back tap can make the screen
        // finish.
        TestSupport.setRemainDays(30);
        DT00800 screen = openTrain();
        assertFalse(screen.isFinishing());
        // A null here shows that the licence check started no other screen.
        assertNull(TestSupport.nextStarted());

        screen.findViewById(R.id.base_imv_back).performClick();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void headerButtonsReachTheirScreens() {
        Context context = TestSupport.context();
        TestSupport.setRemainDays(30);
        // Stores an operation-info line entry that the header button is expected to pass on
        // unchanged as its params extra, as asserted further down.
        CommonUtility.setStrProperty(context, R.string.Comm_DT02600_Setting_File,
                context.getString(R.string.dt02600_unkou_line_info), "1,C1,みどり線");
        DT00800 screen = openTrain();
        TextView trainNo = screen.findViewById(R.id.dt00800_tvTrainNo);
        // Waits up to 10000 ms for the train number to be filled, so the screen has finished
        // loading before any header button is tapped.
        assertTrue(TestSupport.idleUntil(() -> trainNo.getText().length() > 0, 10000));

        screen.findViewById(R.id.base_btn_bookmark).performClick();
        // The bookmark button shows an alert with Message_M0003 instead of starting a screen.
        assertEquals(context.getString(R.string.Message_M0003), shadowOf(TestSupport.showingAlert()).getMessage());

        screen.findViewById(R.id.base_btn_setting).performClick();
        assertEquals(DT00300.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        screen.findViewById(R.id.base_btn_unkou).performClick();
        Intent unkou = TestSupport.nextStarted();
        assertEquals(DT01100.class.getName(), unkou.getComponent().getClassName());
        assertEquals("form_header", unkou.getStringExtra("menu"));
        assertEquals("1,C1,みどり線", unkou.getStringExtra("params"));

        screen.findViewById(R.id.base_btn_history).performClick();
        Intent history = TestSupport.nextStarted();
        assertEquals(DT01400.class.getName(), history.getComponent().getClassName());
        // The history screen receives the caller's Class.toString(), which is "class " followed by
        // the full class name of DT00800.
        assertEquals(DT00800.class.toString(), history.getStringExtra("argument"));

        View menu = screen.findViewById(R.id.base_menu);
        // The menu content starts hidden. idle(0) after the tap lets posted view work run before
        // isShown is checked.
        assertFalse(menu.findViewById(R.id.flexboxContent).isShown());
        screen.findViewById(R.id.base_btn_menu).performClick();
        TestSupport.idle(0);
        assertTrue(menu.findViewById(R.id.flexboxContent).isShown());
    }

    @Test
    public void licenceCheckLetsOnlyAPaidOrCampaignUserStay() {
        Context context = TestSupport.context();
        // A value of -1 makes the check close the screen and start DT00100.
        TestSupport.setRemainDays(-1);
        DT00800 unpaid = openTrain();
        assertTrue(unpaid.isFinishing());
        assertEquals(DT00100.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        // A free period whose start and end strings bracket the test's clock lets the same -1 user
        // stay, with nothing started.
        CommonUtility.setStrProperty(context, R.string.Comm_DT00100_Setting_File,
                context.getString(R.string.Comm_DT00100_freeStart), "200001010000");
        CommonUtility.setStrProperty(context, R.string.Comm_DT00100_Setting_File,
                context.getString(R.string.Comm_DT00100_freeEnd), "209912312359");
        DT00800 campaign = openTrain();
        assertFalse(campaign.isFinishing());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void unpaidRecheckEndsOnRouteSearchEvenWhenTheTopBookmarkChecks() {
        Context context = TestSupport.context();
        // The same params are stored as the top bookmark and passed to the station screen, so
        // DT00100 could choose to open that screen.
        String params = "gamenid=DT00700&ekiid=1003";
        CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark), "中川,駅時刻表：中川,DT00700," + params + ",20240101120000");
        // No licence value yet: DT00100 has never run.
        DT00700 station = Robolectric.buildActivity(DT00700.class,
                new Intent(context, DT00700.class).putExtra("params", params)).setup().get();
        // With no licence value stored, the station screen closes and starts DT00100 for a
        // recheck.
        assertTrue(station.isFinishing());
        Intent recheck = TestSupport.nextStarted();
        assertEquals(DT00100.class.getName(), recheck.getComponent().getClassName());

        // Running DT00100 with the recheck intent ends on DT00600 rather than on the bookmarked
        // DT00700, and that route search then stays open. awaitStarted waits up to 10000 ms
        // because the hand-off is not immediate.
        Robolectric.buildActivity(DT00100.class, recheck).setup();
        Intent next = TestSupport.awaitStarted(10000);
        assertEquals(DT00600.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(DT00600.class, next).setup().get().isFinishing());
    }
}
