/*
 * Shows a rail operation-information web page in a WebView and records each visit in a usage
 * history file. onCreate runs init, which chooses a query string from the "menu" intent extra,
 * then display adds it to the service URL, sets up the WebView and loads the page. A Timer shared
 * between display, the WebViewClient and the WebChromeClient reports a load as timed out 20
 * seconds after a page starts unless a page title arrives first. Load errors, timeouts and
 * unexpected titles show error messages, and the page can return a label to the caller through the
 * "android" JavaScript bridge.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;

public class DT01100 extends BaseActivity {
    public static String KEY_MENU = "menu";
    public static String FROM_SLICEMENU = "slice_menu";
    public static String FROM_HEADER = "form_header";
    public static String FROM_DT00601 = "form_DT00601";
    public static String FROM_DT00700 = "form_DT00700";
    private WebView webView;
    private LinearLayout webviewLayout;
    private PopupProcessBar mBusyIndicator;
    private DT01100WebViewClient dT01100WebViewClient;
    private boolean showProgressBar = false;
    private Timer timer;
    /**
     * Activity-level error flag, separate from the client's errorFlg; once set it suppresses the
     * unexpected-title message in onReceivedTitle.
     */
    private boolean errorFlag;
    private WebSettings settings;


    private String areaId;
    private String initAreaId;
    private String lineName;
    private Context context;
    /**
     * Static, so these Basic-auth values are shared by every instance and read by
     * onReceivedHttpAuthRequest; only display's "@" branch assigns them.
     */
    private static String urlName;
    private static String urlPassword;
    private static String urlHost;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dt01100);

        // ボタン非表示、表示設定
        setBtnBookmarkVisibility(4);
        // ヘッダ
        setHeaderTitle(R.string.title_dt01100);

        // init runs before saveRiyoHistory, so the page load has already started when the history
        // record is written.
        init();
        saveRiyoHistory();
    }

    private void saveRiyoHistory() {
        // 利用履歴
        StringBuilder riyoStringBuilder = new StringBuilder();
        riyoStringBuilder.append("gamenid");
        riyoStringBuilder.append("=DT01100");
        riyoStringBuilder.append("&");
        riyoStringBuilder.append("areaid");
        riyoStringBuilder.append("=");
        // When CommonUtility.isEmpty reports areaId empty, the record lists every region instead,
        // matching the default query display uses.
        if (CommonUtility.isEmpty(this.areaId)) {
            riyoStringBuilder.append("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU");
        }else{
            riyoStringBuilder.append(this.areaId);
        }
        riyoStringBuilder.append("&");
        riyoStringBuilder.append("init_areaid");
        riyoStringBuilder.append("=");
        riyoStringBuilder.append(this.initAreaId);
        riyoStringBuilder.append("&");
        riyoStringBuilder.append("linename");
        riyoStringBuilder.append("=");
        riyoStringBuilder.append(this.lineName);
        riyoStringBuilder.append("&");
        riyoStringBuilder.append("os_type");
        riyoStringBuilder.append("=");
        riyoStringBuilder.append("4");

        Log.v("DT01100RIYO", riyoStringBuilder.toString());

        // Each record is appended with MODE_APPEND as the query-like string plus the current
        // formatted date, so earlier entries are kept.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[] { riyoStringBuilder.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);

    }

    private void init() {
        // 活性化
        setActiveHeaderMenu(false, false, true, false, false);

        webView = (WebView) findViewById(R.id.webview);
        webviewLayout = (LinearLayout) findViewById(R.id.webviewLayout);
        context = this;
        // 表示
        Intent intent = getIntent();
        String inputMenu = intent.getStringExtra(KEY_MENU);
        // Callers must supply the KEY_MENU extra, because equals is called on it directly;
        // FROM_HEADER and any other value take the last branch.
        if (inputMenu.equals(FROM_SLICEMENU)) {

            // スライスメニュー
            StringBuilder getLinkBuilder = new StringBuilder();
            getLinkBuilder.append("areaid");
            getLinkBuilder.append("=");

            try {
                // Encoding with shift-jis turns each "|" into %7C, so the region list travels as
                // one areaid value.
                getLinkBuilder.append(URLEncoder.encode("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU", "shift-jis"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            display(getLinkBuilder);

        } else if (inputMenu.equals(FROM_DT00601)) {
            String rn_label = intent.getStringExtra("rn_label");
            StringBuilder getLinkBuilder = new StringBuilder();
            getLinkBuilder.append("rn_label");
            getLinkBuilder.append("=");
            try {
                getLinkBuilder.append(URLEncoder.encode(rn_label.toString(), "shift-jis"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            display(getLinkBuilder);
        } else if (inputMenu.equals(FROM_DT00700)) {

            String paramsData = intent.getStringExtra("params");
            StringBuilder savedLine = new StringBuilder();
            savedLine.append(paramsData);
            savedLine.append("&");
            savedLine.append("revert");
            savedLine.append("=");

            // Saved lines are read from the settings file as records joined by "|", each a
            // comma-separated list whose field at index 2 is the line name.
            String lienProperty = CommonUtility.getStrProperty(context, R.string.Comm_DT02600_Setting_File, getString(R.string.dt02600_unkou_line_info));
            String[] lineData = lienProperty.split("\\|");
            List<String> filterlineList = new ArrayList<>();

            // Splitting an empty string still yields one empty element, so this check keeps the
            // loop from reading index 2 of an empty record.
            if (!lienProperty.isEmpty()) {

                savedLine.append("linename");
                try {
                    // The "=" is URL-encoded, so after decoding the revert parameter's value
                    // itself reads "linename=..." rather than a separate linename parameter.
                    savedLine.append(URLEncoder.encode("=", "shift-jis"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                for (String line : lineData) {
                    // Duplicate line names are skipped, for example records "a,b,X|c,d,X|e,f,Y"
                    // produce the encoded names X and Y joined by a literal "|".
                    if (!filterlineList.contains(line.split(",")[2])) {
                        if (filterlineList.size() != 0) {
                            savedLine.append("|");
                        }
                        try {
                            savedLine.append(URLEncoder.encode(line.split(",")[2], "shift-jis"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        filterlineList.add(line.split(",")[2]);
                    }
                }
            }else{
                // With no saved lines the query ends in revert=initial.
                savedLine.append("initial");
            }
            display(savedLine);
        } else {

            String params = intent.getStringExtra("params");
            if (TextUtils.isEmpty(params)) {
                display(null);
                return;
            }
            StringBuilder getLinkBuilder = new StringBuilder();
            getLinkBuilder.append("linename");
            getLinkBuilder.append("=");
            // params uses the same record format as the saved setting; "a,b,X|c,d,Y" builds "X|Y"
            // before encoding, and duplicates are kept here.
            String[] s = params.split("\\|");
            StringBuilder lineNameBuilder = new StringBuilder();
            for (int i = 0; i < s.length; i++) {
                lineNameBuilder.append(s[i].split(",")[2]);
                lineNameBuilder.append("|");
            }
            // The trailing "|" added after the last name is trimmed off.
            if(lineNameBuilder.length()>0) {
                lineNameBuilder.setLength(lineNameBuilder.length() - 1);
            }
            try {
                getLinkBuilder.append(URLEncoder.encode(lineNameBuilder.toString(), "shift-jis"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            display(getLinkBuilder);
        }
    }

    /**
     * Inner client so it can reach the activity's busy dialog, layout and error handler; its own
     * errorFlg stops further timeout scheduling once an error or unexpected title has been seen.
     */
    public class DT01100WebViewClient extends WebViewClient {

        Context context;
        private boolean errorFlg;
        /**
         * The current shared Timer; display and onReceivedTitle each put a fresh one here, since a
         * cancelled Timer cannot schedule again.
         */
        private Timer timer;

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

        public DT01100WebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Stored credentials are sent only when the challenging host equals the host display
            // recorded; other hosts get the default handling.
            if (urlHost != null && urlHost.equals(host)) {
                handler.proceed(urlName, urlPassword);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the service page stays in the WebView; any other URL opens through an
            // ACTION_VIEW intent, and returning true stops the WebView from loading it.
            if (url.startsWith("https://sp.railinfo.example/sp/digital2_sp/unko_s.php")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 読み込みタイムアウト監視
            if (!errorFlg) {
                // The task runs on the Timer's own thread, so it posts a Message to errorHandler
                // instead of touching views directly.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        errorFlg = true;
                        if (!isFinishing()) {
                            Message message = new Message();
                            message.obj = "";
                            errorHandler.sendMessage(message);
                        }
                    }
                };
                // Fires after 20000 ms, which is 20 seconds, unless onReceivedTitle cancels this
                // Timer first.
                timer.schedule(task, 20000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                mBusyIndicator.colseDialog();
                // Setting the dialog to null lets the next display call create a new one.
                mBusyIndicator = null;
                showProgressBar = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.setVisibility(View.INVISIBLE);
            if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                mBusyIndicator.colseDialog();
                mBusyIndicator = null;
                showProgressBar = false;
            }
            // errorFlg is set before the Timer is cancelled, so a later onPageStarted skips
            // scheduling and never uses the cancelled Timer.
            errorFlg = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            timer.cancel();
            timer.purge();


            if (!isFinishing()) {
                CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0008));
                // Setting the activity flag keeps onReceivedTitle from stacking the M0007 message
                // on top of this one.
                DT01100.this.errorFlag = true;
                if (webviewLayout != null) {
                    webviewLayout.removeAllViews();
                }
            }
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so the timeout's messages are
     * handled on the main thread.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0008));
            if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
                mBusyIndicator.colseDialog();
                mBusyIndicator = null;
                showProgressBar = false;
                // The layout is cleared only when the busy dialog was still showing, which means
                // the page never finished loading.
                if (webviewLayout != null) {
                    webviewLayout.removeAllViews();
                }
            }
            errorFlag = true;
        }
    };
    public void display(StringBuilder gadget) {
        String link = "https://sp.railinfo.example/sp/digital2_sp/unko_s.php";
        StringBuilder getLinkBuilder = new StringBuilder();
        getLinkBuilder.append(link);
        // A null query, used when params is empty, falls back to all regions, left unencoded, plus
        // revert=initial.
        if (gadget != null) {
            getLinkBuilder.append("?");
            getLinkBuilder.append(gadget);
        }else{
            getLinkBuilder.append("?");
            getLinkBuilder.append("areaid");
            getLinkBuilder.append("=");
            getLinkBuilder.append("SHINKANSEN|HOKKAIDO|TOHOKU|KANTOKOSHINETSU|SHINETSU|TOKAI|HOKURIKU|KINKI|CHUGOKU|SHIKOKU|KYUSYU");
            getLinkBuilder.append("&");
            getLinkBuilder.append("revert");
            getLinkBuilder.append("=");
            getLinkBuilder.append("initial");
        }
        settings = webView.getSettings();
        settings.setDefaultFontSize(10);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // One Timer is shared by this method, the client and the chrome client; the field always
        // points at the latest one so onDestroy cancels the live Timer.
        timer = new Timer();
        dT01100WebViewClient = new DT01100WebViewClient(this);
        dT01100WebViewClient.setTimer(timer);
        dT01100WebViewClient.setErrorFlg(false);
        webView.setWebViewClient(dT01100WebViewClient);
        // Exposes this activity's @JavascriptInterface methods, here searchDetourRoute, to page
        // scripts under the name "android".
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A received title counts as a response, so the pending timeout is dropped and a
                // fresh Timer is put in place for later page starts.
                timer.cancel();
                timer.purge();
                timer = new Timer();
                dT01100WebViewClient.setTimer(timer);

                // A title without "update" disables further timeouts; the M0007 message appears
                // only if the title also lacks 運行情報 and no earlier error was shown.
                if (!title.contains("update")) {
                    dT01100WebViewClient.setErrorFlg(true);
                    // 予期しないエラー
                    if (!isFinishing() && !title.contains("運行情報") && !errorFlag) {
                        CommonUtility.showErrorMessage(DT01100.this, getString(R.string.Message_M0007));
                    }
                }
            }
        });
        // Basic認証（URLに認証情報が含まれる場合）
        if (link.contains("@")) {
            String[] ugly = getLinkBuilder.toString().split("@", 2);

            String[] username = ugly[0].substring(ugly[0].lastIndexOf("/") + 1, ugly[0].length()).split(":");

            urlName = username[0];
            urlPassword = username[1];

            String host = ugly[1].substring(0, ugly[1].indexOf("/"));
            urlHost = host;
            webView.setHttpAuthUsernamePassword(host, "Login", urlName, urlPassword);

            link = "http://" + ugly[1];
        } else {
            link = getLinkBuilder.toString();
        }

        // The dialog is created only when none is open, and showProgressBar marks it for closing
        // in onPageFinished or on error.
        if (mBusyIndicator == null) {
            mBusyIndicator = new PopupProcessBar(this);
            showProgressBar = true;
        }
        Log.d("DT01100 ==> ", " link  :" + link);
        webView.loadUrl(link);
    }
    @JavascriptInterface
    public void searchDetourRoute(String rn_label) {
        Intent intent = new Intent();
        intent.putExtra("rn_label", rn_label);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 戻るボタンイベント
     */
    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onClickSetting() {
        // 設定
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending timeout from posting to errorHandler after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }
}
