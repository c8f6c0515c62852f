/*
 * The start launcher (the host's part, not a test): launches the manifest's launcher activity
 * DT00100 under Robolectric with the stand-ins up, lets its start-up chain run, and for each screen
 * it reaches prints the texts it shows and writes a PNG of it under target/start/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package jp.co.zallador.digitaljrtimetablesp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zallador.digitaljrtimetablesp.activity.DT00100;
import server.StubServer;

/**
 * NATIVE graphics mode makes the Canvas drawing in show produce real pixels, so the PNGs show the
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts the images saved so far and gives each file name a two-digit prefix, so the files
     * sort in the order the screens appeared.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = Robolectric.buildActivity(DT00100.class).setup().get();
        show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        Dialog shown = null;
        // Each of the 100 steps runs the main looper and then sleeps 50 ms, so worker threads get
        // time to post results back. In each step a newly shown dialog is captured once, and at
        // most one started activity is followed.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the same dialog on later steps, so shown stops it
            // from being saved again.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                show(screen.getClass().getSimpleName() + "_dialog", dialog.getWindow().getDecorView());
                // Alerts are answered with their positive button so the start-up chain can go on;
                // other dialogs are only captured.
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            // The intent is removed from the queue as it is read, so each started activity is
            // built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // An unknown class name or a class that is not an Activity throws here and ends
                // the run.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The new activity gets the started intent, so it sees its extras. screen now
                // names later dialog captures.
                screen = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show(type.getSimpleName(), screen.getWindow().getDecorView());
            }
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        // A root that has not been laid out, with a width or height of 0, is drawn at 480x800.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // The first image is 01_ followed by the name, e.g. 01_DT00100.png.
        File png = new File(dir, String.format("%02d_%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png.getPath() + ")");
    }

    private void printTexts(View view) {
        // Hidden and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and line breaks become " / " so each text prints on one
            // line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   " + text.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
