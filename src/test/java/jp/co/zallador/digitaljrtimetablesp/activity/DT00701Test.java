/*
 * Robolectric tests for the station map screen (DT00701), which renders the PDF named by its
 * ekimap parameter from the app's files directory. open() starts it as a saved row would, and
 * progressShowing() reads the latest dialog to see whether the screen's progress popup has closed
 * after a render or a failure.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00701Test {

    /** Opens the screen as a bookmark or history row does. */
    private static DT00701 open(String ekimap) {
        TestSupport.setRemainDays(30);
        Intent intent = new Intent(TestSupport.context(), DT00701.class)
                .putExtra("params", "gamenid=DT00701&ekiid=1003&ekiname=中川&ekimap=" + ekimap);
        return Robolectric.buildActivity(DT00701.class, intent).setup().get();
    }

    private static boolean progressShowing() {
        // Relies on the progress popup being the most recent dialog shown.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void showsTheStationsMapPdfFromTheFilesDir() {
        // The start screen's first engine query puts the engine's files, the station maps among them, in place.
        CommonUtility.loadCsv("target=JSE00101");
        DT00701 activity = open("ekimap/1003.pdf");

        // Rendering finishes after setup, so the looper runs until the progress closes, for up to
        // 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> !progressShowing(), 5000));
        ViewGroup pdfView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        Bitmap page = ((BitmapDrawable) ((ImageView) pdfView.getChildAt(0)).getDrawable()).getBitmap();
        // The first page (595 x 842 pt) at twice the view's width.
        assertEquals(pdfView.getWidth() * 2, page.getWidth());
        // Height keeps the page's aspect with integer division: a 640 px bitmap is 640 * 842 / 595
        // = 905 px tall.
        assertEquals(page.getWidth() * 842 / 595, page.getHeight());
        // The sample map's page: a light blue panel in a white margin, its title in black at the top.
        assertEquals(Color.WHITE, page.getPixel(2, 2));
        assertEquals(Color.rgb(204, 224, 245), page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // Scans the top fifth of the bitmap, row by row, for a black title pixel.
        int[] top = new int[page.getWidth() * page.getHeight() / 5];
        page.getPixels(top, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight() / 5);
        assertTrue(Arrays.stream(top).anyMatch(pixel -> pixel == Color.BLACK));
        assertEquals("構内図", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void aMapThatCannotBeOpenedGivesItsMessageAndClosesTheProgress() throws IOException {
        open("ekimap/1099.pdf");
        // A missing file's error text is shown in a toast, and the progress is closed.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("1099.pdf (No such file or directory)"));
        assertFalse(progressShowing());

        // A text file with a .pdf name makes the PDF parse fail rather than the file lookup.
        File broken = new File(TestSupport.context().getFilesDir(), "ekimap/broken.pdf");
        broken.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a pdf");
        }
        open("ekimap/broken.pdf");
        assertEquals("file not in PDF format or corrupted", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());

        // A path out of the files dir is refused.
        open("../shared_prefs/x.pdf");
        // Only the closed progress is checked for this path; no toast text is asserted.
        assertFalse(progressShowing());
    }
}
