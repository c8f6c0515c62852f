/*
 * WebViewClient that answers HTTP auth with stored credentials and hands navigations to an outside
 * ACTION_VIEW intent. Each page start arms a 20-second TimerTask, and the page finishing cancels
 * it. If the task fires, or a load error arrives, errorFlg is set and the error HTML from
 * resources is loaded. setTimer must supply the Timer before loading.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT00100
 */
public class DT00100WebViewClient extends WebViewClient {
    Context context;
    private Timer timer;
    private String errorHtml;

    /**
     * Once true, later page starts arm no timeout, including the start caused by loading the error
     * page itself; setErrorFlg(false) re-arms it.
     */
    private boolean errorFlg;
    /**
     * The armed 20-second timeout, cancelled when the page finishes.
     */
    private TimerTask task;
    private String urlName;
    private String urlPassword;

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public void setUrlPassword(String urlPassword) {
        this.urlPassword = urlPassword;
    }

    public boolean isErrorFlg() {
        return errorFlg;
    }

    public void setErrorFlg(boolean errorFlg) {
        this.errorFlg = errorFlg;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }


    public DT00100WebViewClient(Context context) {
        super();
        this.context = context;
        errorHtml = context.getResources()
                .getString(R.string.error_activity_dt00100);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        // The credentials come from setUrlName and setUrlPassword, whatever the host or realm.
        handler.proceed(urlName, urlPassword);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri parsedUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        context.startActivity(intent);
        // Returning true stops the WebView from loading the link itself, so only pages loaded
        // directly through the WebView show here.
        return true;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Show the error page if loading takes longer than 20 seconds
        if (!errorFlg) {
            task = new TimerTask() {
                public void run() {
                    // The WebView and the flag belong to the UI thread, not the Timer's.
                    view.post(new Runnable() {
                        public void run() {
                            errorFlg = true;
                            view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF8",
                                    null);
                        }
                    });
                }
            };
            try {
                // Scheduling on an unset or cancelled Timer throws; the exception is swallowed and
                // no timeout is armed.
                timer.schedule(task, 20 * 1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // Set before the error page loads, so the onPageStarted it triggers arms no timeout.
        errorFlg = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Cancelling drops every pending task, and the Timer then refuses new ones until setTimer
        // supplies another.
        timer.cancel();
        timer.purge();
        view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF8", null);
    }

}
