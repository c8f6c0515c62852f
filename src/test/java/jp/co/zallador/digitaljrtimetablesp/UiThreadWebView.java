package jp.co.zallador.digitaljrtimetablesp;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView with the rule of the real one: its methods must be called on the UI thread
 * (a page's JavaScript calls the bridge on another thread, where loadUrl throws).
 * Use with {@code @Config(shadows = UiThreadWebView.class)}. The static helpers play the page's part
 * on any WebView.
 */
@Implements(WebView.class)
public class UiThreadWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '"
                    + Thread.currentThread().getName() + "'");
        }
        super.loadUrl(url);
    }

    /** Runs a bridge method the way the page calls it: on another thread; returns what it threw (fails after 10 s). */
    public static Throwable callFromPage(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join(10000);
        if (bridge.isAlive()) {
            throw new AssertionError("The bridge call did not return within 10 s");
        }
        return thrown[0];
    }

    /** The page of the last URL loads (Robolectric's WebView fetches nothing). */
    public static void pageLoads(WebView web) {
        WebViewClient client = Shadow.<ShadowWebView>extract(web).getWebViewClient();
        String url = Shadow.<ShadowWebView>extract(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    /** The last URL fails before its page starts, as a host that does not resolve does. */
    public static void loadFails(WebView web) {
        String url = Shadow.<ShadowWebView>extract(web).getLastLoadedUrl();
        Shadow.<ShadowWebView>extract(web).getWebViewClient()
                .onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
    }
}
