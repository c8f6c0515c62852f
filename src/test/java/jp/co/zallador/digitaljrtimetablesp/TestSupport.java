package jp.co.zallador.digitaljrtimetablesp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import server.StubServer;

/** What the tests share: the stand-in server, waiting for worker threads, started screens and dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        StubServer.start();
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most timeoutMs. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity, answering every alert with its positive button. */
    public static Intent awaitStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            AlertDialog dialog = showingAlert();
            if (dialog != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            next[0] = nextStarted();
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    /** The latest alert dialog if it is showing, else null. */
    public static AlertDialog showingAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the showing alert, or null. */
    public static String alertMessage() {
        AlertDialog dialog = showingAlert();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Takes the mobile and Wi-Fi networks down, as the context sees them. */
    public static void offline(Context context) {
        ShadowConnectivityManager networks =
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Whether the view, drawn as it is laid out, shows dark text. */
    public static boolean showsText(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> Color.alpha(pixel) == 255
                && Color.red(pixel) < 64 && Color.green(pixel) < 64 && Color.blue(pixel) < 64);
    }

    /** The licence state as DT00100 stores it after a purchase: test code only. */
    public static void setRemainDays(int days) {
        Context context = context();
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                context.getString(R.string.dt02500_kakin_remain_Days), String.valueOf(days));
    }
}
