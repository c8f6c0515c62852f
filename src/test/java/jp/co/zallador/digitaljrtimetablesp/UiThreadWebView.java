package jp.co.zallador.digitaljrtimetablesp;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView with the rule of the real one: its methods must be called on the UI thread
 * (a page's JavaScript calls the bridge on another thread, where loadUrl throws).
 * Use with {@code @Config(shadows = UiThreadWebView.class)}.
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

    /** Runs a bridge method the way the page calls it: on another thread; returns what it threw. */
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
        bridge.join();
        return thrown[0];
    }
}
