/*
 * Robolectric tests for the DT01200 update screen. Each test sets the fake Wi-Fi state or creates
 * files under the app's files directory, builds the activity through setup, and reads its title,
 * update table and sum. It then taps the update button and follows the progress dialog to its end.
 * The tests cover a download on Wi-Fi with no prompt, the question asked off Wi-Fi or with no
 * Wi-Fi hardware, and the screen shown when nothing needs updating. In every test that uses it,
 * wifi is called before the activity is built.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DT01200Test {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.context();
    }

    /**
     * Registers Wi-Fi network info with the shadow connectivity manager. A null state registers no
     * info at all, which is how withoutWifiHardwareItAsksAsOffWifi models a device without Wi-Fi.
     */
    private void wifi(NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, state == null ? null
                : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static String text(DT01200 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the download to end, and returns the highest progress its dialog showed. */
    private int download(DT01200 screen) {
        // The progress dialog is taken as the latest dialog, so this must be called right after
        // the tap or confirmation that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
        // A one-element array lets the lambda update the maximum, since a lambda can only capture
        // effectively final locals. The maximum over all polls is kept rather than the last
        // reading, so progress seen at any point counts.
        int[] highest = {0};
        // Polls until the dialog stops showing, with 10000 passed as the bound. The assertion
        // fails the test if the dialog is still showing when the bound runs out.
        assertTrue(TestSupport.idleUntil(() -> {
            highest[0] = Math.max(highest[0], bar.getProgress());
            return !dialog.isShowing();
        }, 10000));
        // Once the download is done, the title reads Message_M0004, the same text
        // nothingToUpdateSaysSo expects.
        assertEquals(context.getString(R.string.Message_M0004), text(screen, R.id.dt01200_updateTitle));
        return highest[0];
    }

    @Test
    public void listsTheUpdateAndDownloadsItOnWifiWithProgress() {
        wifi(NetworkInfo.State.CONNECTED);
        DT01200 screen = Robolectric.buildActivity(DT01200.class).setup().get();
        // Before any download the title shows Message_M0005 and the table lists two updates. The
        // 10.5MB sum is the total that offWifiOverTenMegabytesAsksFirst relies on.
        assertEquals(context.getString(R.string.Message_M0005), text(screen, R.id.dt01200_updateTitle));
        LinearLayout table = (LinearLayout) screen.findViewById(R.id.dt01200_table);
        assertEquals(2, table.getChildCount());
        assertEquals("時刻表データ(サンプル路線)",
                ((TextView) table.getChildAt(0).findViewById(R.id.updateLabel)).getText().toString());
        assertEquals("0.5MB", ((TextView) table.getChildAt(0).findViewById(R.id.updateSize)).getText().toString());
        assertEquals(context.getString(R.string.dt01200_sum) + "10.5MB", text(screen, R.id.dt01200_sum));

        screen.findViewById(R.id.dt01200_updateButton).performClick();
        // On Wi-Fi no confirmation alert appears. A highest progress above zero proves that the
        // bar moved.
        assertNull(TestSupport.showingAlert());
        assertTrue(download(screen) > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.dt01200_updateButton).getVisibility());
        // The downloaded data lands at jse_data/update.dat, the same path that
        // nothingToUpdateSaysSo creates beforehand.
        assertTrue(new File(context.getFilesDir(), "jse_data/update.dat").exists());
    }

    @Test
    public void offWifiOverTenMegabytesAsksFirst() {
        // With Wi-Fi disconnected and the 10.5MB total, the tap asks Message_M0033 first instead
        // of downloading.
        wifi(NetworkInfo.State.DISCONNECTED);
        DT01200 screen = Robolectric.buildActivity(DT01200.class).setup().get();
        View update = screen.findViewById(R.id.dt01200_updateButton);
        update.performClick();
        AlertDialog ask = TestSupport.showingAlert();
        assertEquals(context.getString(R.string.Message_M0033), shadowOf(ask).getMessage().toString());
        // Declining starts nothing. After idling, the latest dialog is still the question, so no
        // progress dialog was opened.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ask, ShadowDialog.getLatestDialog());

        // A second tap asks again. Accepting starts the download, which download then follows to
        // its end.
        update.performClick();
        TestSupport.showingAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        download(screen);
    }

    @Test
    public void withoutWifiHardwareItAsksAsOffWifi() {
        // With no Wi-Fi info registered at all, the screen behaves as off Wi-Fi and asks the same
        // question.
        wifi(null);
        DT01200 screen = Robolectric.buildActivity(DT01200.class).setup().get();
        screen.findViewById(R.id.dt01200_updateButton).performClick();
        assertEquals(context.getString(R.string.Message_M0033),
                TestSupport.alertMessage());
    }

    @Test
    public void nothingToUpdateSaysSo() throws Exception {
        // Both files are created before the screen is built, which leaves nothing to list.
        for (String path : new String[] {"jse_data/update.dat", "map/route.png"}) {
            File file = new File(context.getFilesDir(), path);
            // mkdirs is needed because createNewFile does not create missing parent directories.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        DT01200 screen = Robolectric.buildActivity(DT01200.class).setup().get();
        // With nothing to update, the title shows Message_M0004 and both the table and the update
        // button are gone.
        assertEquals(context.getString(R.string.Message_M0004), text(screen, R.id.dt01200_updateTitle));
        assertEquals(View.GONE, screen.findViewById(R.id.dt01200_table).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dt01200_updateButton).getVisibility());
    }
}
