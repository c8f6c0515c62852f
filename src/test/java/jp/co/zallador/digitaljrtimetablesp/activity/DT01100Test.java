/*
 * Checks the service-information screen DT01100, which loads an outside page into a WebView. Each
 * test starts it with a "menu" extra naming the caller and at most one more extra, then reads the
 * URL that Robolectric's ShadowWebView last recorded. Registered lines are stored beforehand in
 * the DT02600 settings file through CommonUtility. The WebView client is driven by hand to show
 * that pages inside the service stay in the WebView, while other links start an ACTION_VIEW
 * intent.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/** Service information: the outside page's URL per caller, and its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class DT01100Test {

    /**
     * The base every expected URL starts with.
     */
    private static final String PAGE = "https://sp.railinfo.example/sp/digital2_sp/unko_s.php";
    /**
     * "%7C" is the URL encoding of '|', so this is the pipe-separated area list in encoded form.
     */
    private static final String ALL_AREAS = "SHINKANSEN%7CHOKKAIDO%7CTOHOKU%7CKANTOKOSHINETSU%7CSHINETSU"
            + "%7CTOKAI%7CHOKURIKU%7CKINKI%7CCHUGOKU%7CSHIKOKU%7CKYUSYU";
    /** みどり線 and うみかぜ線 in Shift_JIS. */
    private static final String MIDORI = "%82%DD%82%C7%82%E8%90%FC";
    private static final String UMIKAZE = "%82%A4%82%DD%82%A9%82%BA%90%FC";

    private static DT01100 open(String menu, String key, String value) {
        Intent intent = new Intent(TestSupport.context(), DT01100.class);
        intent.putExtra("menu", menu);
        // A null key sends only the "menu" extra.
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(DT01100.class, intent).setup().get();
    }

    private static ShadowWebView page(DT01100 screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    private static void registerLines(String lines) {
        Context context = TestSupport.context();
        // Lines are stored in the same comma- and pipe-separated form the header passes in its
        // params.
        CommonUtility.setStrProperty(context, R.string.Comm_DT02600_Setting_File,
                context.getString(R.string.dt02600_unkou_line_info), lines);
    }

    @Test
    public void registeredLinesPageFromTheHeader() {
        DT01100 screen = open("form_header", "params", "1,C1,みどり線|2,C1,うみかぜ線");
        // Each line name is encoded on its own, and the names are joined by an encoded '|'.
        assertEquals(PAGE + "?linename=" + MIDORI + "%7C" + UMIKAZE, page(screen).getLastLoadedUrl());
        assertEquals(screen.getString(R.string.title_dt01100),
                ((TextView) screen.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void detourSearchReturnsItsLabelToTheRouteResult() throws Exception {
        DT01100 screen = open("form_DT00601", "rn_label", "みどり線");
        assertEquals(PAGE + "?rn_label=" + MIDORI, page(screen).getLastLoadedUrl());

        // WebView JavaScript interface methods are called off the main thread, so the bridge call
        // is made from a separate thread and joined before any checks.
        Thread bridge = new Thread(() -> screen.searchDetourRoute("うみかぜ線"));
        bridge.start();
        bridge.join();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("うみかぜ線", shadowOf(screen).getResultIntent().getStringExtra("rn_label"));
    }

    @Test
    public void pageForEachOtherCaller() {
        assertEquals(PAGE + "?areaid=" + ALL_AREAS, page(open("slice_menu", null, null)).getLastLoadedUrl());
        // the header without registered lines: all areas, first page
        assertEquals(PAGE + "?areaid=SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU"
                + "|KINKI|CHUGOKU|SHIKOKU|KYUSYU&revert=initial",
                page(open("form_header", "params", "")).getLastLoadedUrl());
        // the station departures page passes its own params; the registered lines are added once each
        assertEquals(PAGE + "?areaid=TOKAI&revert=initial",
                page(open("form_DT00700", "params", "areaid=TOKAI")).getLastLoadedUrl());
        // みどり線 is registered twice, under C1 and C2, but appears once in the expected URL.
        registerLines("1,C1,みどり線|1,C2,みどり線|2,C1,うみかぜ線");
        // "%3D" is an encoded '=', so revert holds "linename=" with the two names joined by '|'.
        assertEquals(PAGE + "?areaid=TOKAI&revert=linename%3D" + MIDORI + "|" + UMIKAZE,
                page(open("form_DT00700", "params", "areaid=TOKAI")).getLastLoadedUrl());
    }

    @Test
    public void aSecondPageInsideTheServiceLoads() {
        DT01100 screen = open("slice_menu", null, null);
        WebView webView = screen.findViewById(R.id.webview);
        WebViewClient client = page(screen).getWebViewClient();
        String second = PAGE + "?areaid=TOKAI";

        // Walks the client through a first page load and the start of a second page, with a new
        // title on each.
        client.onPageStarted(webView, page(screen).getLastLoadedUrl(), null);
        page(screen).getWebChromeClient().onReceivedTitle(webView, "運行情報 update 12:00");
        client.onPageFinished(webView, page(screen).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, second));
        client.onPageStarted(webView, second, null);
        page(screen).getWebChromeClient().onReceivedTitle(webView, "運行情報 update 12:05");

        // Going to a second page inside the service shows no alert and does not finish the screen.
        assertNull(TestSupport.showingAlert());
        assertFalse(screen.isFinishing());
        // a link off the service leaves for the browser
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted().getAction());
    }
}
