/*
 * Runs the start screen DT00100 against StubServer and checks where it hands off, and what
 * start-up leaves in files, settings and the usage log. Each test seeds settings through
 * CommonUtility before setup(). It then waits with TestSupport.awaitStarted or idleUntil, because
 * the hand-off, the prompt and the log upload only appear once the looper has run. The ended-trial
 * tests share startWithEndedTrial, which writes the licence state and returns the prompt it
 * raises. setting reads a value back from the DT02500 settings file.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DT00100Test {

    @Test
    public void startHandsOnToRouteSearchWhileUnpaid() throws Exception {
        Context context = TestSupport.context();
        // An old file in the PDF cache folder is expected to be deleted together with its folder
        // at start.
        File pdfCache = new File(context.getFilesDir(), "digitalJikokuhyoPDFcache/old.pdf");
        pdfCache.getParentFile().mkdirs();
        pdfCache.createNewFile();

        Activity splash = Robolectric.buildActivity(DT00100.class).setup().get();
        Intent next = TestSupport.awaitStarted(10000);

        assertNotNull(next);
        assertEquals(DT00600.class.getName(), next.getComponent().getClassName());
        // The isTop extra set to true marks the route search as opened from start.
        assertTrue(next.getBooleanExtra("isTop", false));
        assertTrue(splash.isFinishing());
        // With nothing seeded, start-up stores "-1" as the remaining days.
        assertEquals("-1", setting(R.string.dt02500_kakin_remain_Days));
        // 起動処理: PDFキャッシュ削除、文字サイズ、データフォルダ、背景画像、利用ログ送信
        assertFalse(pdfCache.getParentFile().exists());
        assertEquals(context.getString(R.string.title_dt00300_normal),
                CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings,
                        context.getString(R.string.title_dt00300_size)));
        assertTrue(new File(context.getFilesDir(), "jse_data").isDirectory());
        assertTrue(new File(context.getFilesDir(), "img_jr").isDirectory());
        assertTrue(context.getSharedPreferences("IMG", 0).getString("imgURL", "").endsWith("img_jr/top_bg.png"));
        assertNotNull(((ImageView) splash.findViewById(R.id.back_bg)).getDrawable());
        // The log arrives at StubServer URL-encoded, where %3D is "=" and %26 is "&". This matches
        // the line gamenid=DT00100&bookmark_gamenid=&os_type=4, the same line the failed-upload
        // test finds kept on disk.
        assertTrue(TestSupport.idleUntil(() -> StubServer.receivedLogs().stream()
                .anyMatch(log -> log.contains("gamenid%3DDT00100%26bookmark_gamenid%3D%26os_type%3D4")), 5000));
    }

    @Test
    public void endedTrialPromptsAndItsCloseButtonHandsOn() {
        AlertDialog prompt = startWithEndedTrial();
        assertEquals(TestSupport.context().getString(R.string.Message_M0039),
                shadowOf(prompt).getMessage().toString());

        // The negative button closes the prompt. After idle(100), route search is started with
        // isTop, and the remaining days stay below zero.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        Intent next = TestSupport.nextStarted();
        assertEquals(DT00600.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isTop", false));
        assertTrue(Long.parseLong(setting(R.string.dt02500_kakin_remain_Days)) < 0);
    }

    @Test
    public void endedTrialPromptsTicketButtonOpensRouteSearchThenTickets() {
        AlertDialog prompt = startWithEndedTrial();

        // The positive button starts both route search and the tickets screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // 最後に開いた画面から返る
        Intent tickets = TestSupport.nextStarted();
        assertEquals(DT02500.class.getName(), tickets.getComponent().getClassName());
        // The tickets screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((tickets.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Route search is the earlier of the two starts, so nextStarted returns it second.
        assertEquals(DT00600.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(Long.parseLong(setting(R.string.dt02500_kakin_remain_Days)) < 0);
    }

    @Test
    public void startHandsOnToTopBookmarkOrToTheArgumentScreen() {
        Context context = TestSupport.context();
        // The bookmark's comma-separated fields include the screen id DT00600 as the third field
        // and its params as the fourth. DT00100 passes the fourth field on unchanged as the params
        // extra.
        CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark),
                "中川～港町,経路検索：中川～港町,DT00600,gamenid=DT00600&dep_node=中川&arv_node=港町,20240101120000");
        Robolectric.buildActivity(DT00100.class).setup();
        Intent next = TestSupport.awaitStarted(10000);
        assertEquals(DT00600.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT00600&dep_node=中川&arv_node=港町", next.getStringExtra("params"));

        // The ARGUMENT extra carries a Class.toString(). Although the bookmark is still stored,
        // DT00100 opens that class with CLEAR_TOP instead.
        Intent fromMenu = new Intent(context, DT00100.class)
                .putExtra(DT00100.ARGUMENT, DT00300.class.toString());
        Robolectric.buildActivity(DT00100.class, fromMenu).setup();
        next = TestSupport.awaitStarted(10000);
        assertEquals(DT00300.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void usageLogIsKeptForTheNextStartWhenTheUploadFails() {
        Context context = TestSupport.context();
        String logFile = context.getString(R.string.Comm_Riyo_History_File);
        // Stopping StubServer makes the upload fail. The finally block restarts it so that later
        // tests have a server again.
        StubServer.stop();
        try {
            Robolectric.buildActivity(DT00100.class).setup();
            assertNotNull(TestSupport.awaitStarted(10000));
            // The line that could not be sent is kept in the usage-log file for the next start.
            assertTrue(TestSupport.idleUntil(() -> String.join("\n", CommonUtility.readFile(context,
                    R.string.Comm_Riyo_History_File)).contains("gamenid=DT00100&bookmark_gamenid=&os_type=4"), 5000));
            // Waits until no extra file whose name starts with the log file's name remains beside
            // it.
            assertTrue(TestSupport.idleUntil(() -> Arrays.stream(context.fileList())
                    .noneMatch(name -> name.startsWith(logFile) && !name.equals(logFile)), 5000));
        } finally {
            StubServer.start();
        }
    }

    /** An earlier run on an earlier day obtained a trial that has now ended; no server answers today. */
    private static AlertDialog startWithEndedTrial() {
        Context context = TestSupport.context();
        // Licence type "-1", a free end date string earlier than the stored now date, and
        // remaining days of "-2" together form a trial that is already over.
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                context.getString(R.string.dt02500_kakin_type), "-1");
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                context.getString(R.string.dt02500_kakin_free_endDate), "202001080000");
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                context.getString(R.string.dt02500_kakin_NowDate), "202001100000");
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                context.getString(R.string.dt02500_kakin_remain_Days), "-2");
        Robolectric.buildActivity(DT00100.class).setup();
        // Waits up to 10000 ms for the prompt, then returns the alert that is showing.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.showingAlert() != null, 10000));
        return TestSupport.showingAlert();
    }

    /**
     * Takes a key given as a string resource id and reads that key from the DT02500 settings file,
     * where start-up writes the remaining days.
     */
    private static String setting(int key) {
        Context context = TestSupport.context();
        return CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(key));
    }
}
