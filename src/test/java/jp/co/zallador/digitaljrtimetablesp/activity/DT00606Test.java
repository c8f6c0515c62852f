/*
 * Robolectric tests for DT00606, which reads a registered route from the RouteInfo property. The
 * first test registers a route through DT00601.registPassRoute. It then checks that DT00606 loads
 * a page whose query carries today's date and that route, and that deleting clears the property
 * and finishes the activity. The other tests cover launching with no route, which shows an alert
 * and disables delete, and a failed page load, which shows Message_M0007.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.UiThreadWebView;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00606Test {

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the next alert appear before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DT00606 start() {
        Context context = TestSupport.context();
        return Robolectric.buildActivity(DT00606.class, new Intent(context, DT00606.class)).setup().get();
    }

    @Test
    public void showsTheRouteRegisteredOnTheResultPageAndDeletesIt() {
        Context context = TestSupport.context();
        Intent form = new Intent(context, DT00601.class).putExtra("params", DT00601Test.FORM);
        DT00601 result = Robolectric.buildActivity(DT00601.class, form).setup().get();
        // Registration is asked first; in this dialog the negative button goes ahead, and pressing
        // it leads to the confirmation alert.
        result.registPassRoute("R1001-1100-1004");
        AlertDialog ask = TestSupport.showingAlert();
        assertEquals("この経路を定期区間として登録しますか？", message(ask));
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("定期区間を登録しました。", message(TestSupport.showingAlert()));

        DT00606 pass = start();
        WebView web = pass.findViewById(R.id.dt00606_webview);
        // The URL ends with today's date in yyyyMMdd form and the route given to registPassRoute,
        // so DT00606 reads what DT00601 stored.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/hyperdia2.cgi?search_target=sum&day="
                + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + "&route=R1001-1100-1004&sum_target=4&xsl=hrsr_pass"));

        pass.findViewById(R.id.dt00606_btnDelete).performClick();
        AlertDialog confirm = TestSupport.showingAlert();
        assertEquals("定期区間の登録を削除しますか？", message(confirm));
        // As with registration, the negative button goes ahead with the deletion, after which
        // RouteInfo reads as an empty string.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", CommonUtility.getStrProperty(context, R.string.Comm_DT00601_RouteInfo, "RouteInfo"));
        AlertDialog done = TestSupport.showingAlert();
        assertEquals("定期区間を削除しました。", message(done));
        // Closing the final alert with its positive button finishes the activity.
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(pass.isFinishing());
    }

    @Test
    public void withoutARouteItSaysSoAndOffersNoDelete() {
        DT00606 pass = start();
        // With no RouteInfo stored, an alert appears at launch.
        assertEquals("定期区間が登録されていません。", message(TestSupport.showingAlert()));
        assertFalse(pass.findViewById(R.id.dt00606_btnDelete).isEnabled());
    }

    @Test
    public void loadErrorBeforeThePageStartsShowsTheMessage() {
        // A stored route makes the activity load a page, and UiThreadWebView.loadFails then
        // reports a load error on that web view.
        CommonUtility.setStrProperty(TestSupport.context(), R.string.Comm_DT00601_RouteInfo, "RouteInfo", "R1");
        DT00606 pass = start();
        WebView web = pass.findViewById(R.id.dt00606_webview);
        UiThreadWebView.loadFails(web);
        assertEquals(pass.getString(R.string.Message_M0007), message(TestSupport.showingAlert()));
    }
}
