/*
 * Route-search input screen. It collects a departure station, an arrival station, up to three via
 * stations, a date and time, a search type and transport filters, and then starts DT00601 with a
 * query string built from the widgets. The starting query from the intent is parsed by dealParam
 * into the pre* fields, with gaps filled from a settings file. dealInitUI pushes those fields into
 * the widgets, and createSearchRouteResultParams reads the widgets back. The date screen DT00604
 * and the detail screen DT00605 return through onActivityResult, which merges their values into
 * the pre* fields and redraws. guideType (0 to 3), toggled by three icons, overrides the filter
 * selection and the background drawables. The five station inputs share historyLst and get remote
 * suggestions that arrive on handlerNs.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.common.Constants;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00100DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0002DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HyperEkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.BookmarkSaveListener;
import jp.co.zallador.digitaljrtimetablesp.ui.InstantAutoCompleteTextView;
import jp.co.zallador.digitaljrtimetablesp.utils.IEkiClickListener;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

public class DT00600 extends SearchBaseActivity implements OnClickListener {

    private Button btnSearchDate;
    private Button btnSearch;
    /**
     * Assigned only by callback001, and only when the parsed reply carries a non-error error
     * record; setBtnSearchDate iterates its riyohiJohos, so it must be non-null before that call.
     */
    private JSEC0001DTO jsec0001dto;
    private TextView tvDepEki, tvArvEki, tvPassEki01, tvPassEki02, tvPassEki03;
    /**
     * Departure, arrival and the three via inputs; bindEkiInputEvents gives each one its own
     * ActvAdapter (focusAdapter1 to focusAdapter5, in the same order).
     */
    private InstantAutoCompleteTextView actvDepEki, actvArvEki, actvPassEki01,
            actvPassEki02, actvPassEki03;
    private ActvAdapter focusAdapter1, focusAdapter2, focusAdapter3, focusAdapter4,
            focusAdapter5;
    /**
     * The adapter and input that sent the most recent suggestion request; handlerNs writes the
     * reply into these two, so the list lands under the field the user typed in last.
     */
    private ActvAdapter focusAdapter;
    /**
     * Set to an input when one of its dropdown items is clicked and cleared on the DEL key; while
     * it equals an input, the next non-empty text change of that input sends no suggestion
     * request.
     */
    private InstantAutoCompleteTextView fromSuggestion;
    private InstantAutoCompleteTextView focusActv;
    /**
     * Station history lines shared by all five adapters; read in bindInitEvents before the
     * adapters are built and read again on every onActivityResult. Code below reads its length
     * without a null check.
     */
    private String[] historyLst;
    public static String TAG = "jp.co.zallador.digitaljrtimetablesp.activity.DT00600";
    /**
     * Cleared while the exchange button swaps texts, so the focus and text-change listeners
     * neither open dropdowns nor send suggestion requests for the programmatic setText calls.
     */
    private boolean showingFlg = true;
    /**
     * Multiplied by CommonUtility.getItemHeight to cap the dropdown height; for example, an item
     * height of 48 px gives (int)(48 * 2.3) = 110 px.
     */
    private float adapterRowSize = 2.3f;
    /**
     * Together with searchTime, the last text and the time that passed the one-second repeat check
     * in afterTextChanged.
     */
    private String searchWords;
    private RadioGroup rgSearchType;
    private RadioButton rbSearchType01, rbSearchType02, rbSearchType03, rbSearchType04;
    private ImageView btnExchangeEki;
    private Context context;

    private ImageView ivHihoki, ivShinkansen, ivNozomi, ivYuuryoutokkyuu, ivShindairetsuxya, ivBus;
    /**
     * Non-null only when dealParam received a non-empty query; dealInitUI uses this to decide
     * whether to copy the pre* station names into the inputs.
     */
    private Map<String, String> preParamsMap;
    /**
     * The pre* fields hold the query values as strings (filters as "on"/"off"); dealParam,
     * dealParam604 and dealParam605 write them, and the UI and the query builders read them.
     */
    private String preDepNode;
    private String preArvNode;
    private String preViaNode01;
    private String preViaNode02;
    private String preViaNode03;
    private String preYear;
    private String preMonth;
    private String preDay;
    private String preHour;
    private String preMinute;
    private String preSearchType;
    private String preNozomi;
    private String preShinkansen;
    private String preShindai;
    private String preAirplane;
    private String preExpress;
    private String preBus;
    private String preShip;
    private String preJr;
    private String prePrivately;
    private String preSort;
    private String preTransfer;
    private String preLang;
    private String preMaxRoute;
    private String preNearexpress;
    private String preFaretype;
    private String preUsePass;

    private ScrollView sv;
    private TextView tvDisplayOrder;
    private TextView tvTransferTime;
    private TextView tvUseRoute;
    private ImageView ivJrp, ivJipang, ivSeishun;
    /**
     * 0 when no icon is active, 1 for iv_jrp, 2 for iv_jipang and 3 for iv_seishun; tapping the
     * active icon again resets it to 0.
     */
    private int guideType;
    private LinearLayout actvPassEki01area, actvPassEki02area, actvPassEki03area;
    private ImageView ivAddEki, ivDeleteVia1, ivDeleteVia2, ivDeleteVia3;
    private WebView mWv, mWv2;
    /**
     * Request codes for the detail screen (REQUEST_605) and the date screen (REQUEST_604), matched
     * in onActivityResult.
     */
    private final int REQUEST_605 = 1541;
    private final int REQUEST_604 = 1540;
    /**
     * Milliseconds of the last text that passed the repeat check; starting at 0 keeps the first
     * check false.
     */
    private long searchTime = 0;

    /**
     * The base class receives the layout, and init then looks up views from it with findViewById,
     * so init runs after the base call.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle, R.layout.dt00600);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns a search query into a usage-history entry that reopens this screen. "faretype" becomes
     * "init_faretype", which dealParam prefers, and "DT00601" becomes "DT00600". String.replace
     * changes every occurrence, so any key that contains "faretype" is renamed. It appends
     * os_type=4 and appends the line with the current formatted date to the history file.
     */
    private void saveRiyoHistory(String params) {
        params = params.replace("faretype", "init_faretype");
        params = params.replace("DT00601", "DT00600");
        StringBuilder sb = new StringBuilder(params);
        sb.append("&").append("os_type").append("=").append("4");
        Log.v("DT00600RIYO", sb.toString());
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{sb.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
    }

    /**
     * Plays the slide_down animation on v; a null animation or a null view does nothing. reset and
     * clearAnimation make a repeated call restart from the first frame.
     */
    public static void slide_down(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);

        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * Same as slide_down, but with the slide_up animation resource.
     */
    public static void slide_up(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);

        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * The order of steps matters. initComponents must run before bindInitEvents, because
     * dealInitUI writes into the views. bindInitEvents loads historyLst before bindEkiInputEvents
     * builds adapters from it. saveRiyoHistory runs last, because createSearchRouteResultParams
     * reads the finished widget state.
     */
    private void init() {

        boolean isUseTab = true;
        boolean isShowBtnBookmark = false;
        boolean isShowBtnBack = true;
        boolean isShowBtnHome = true;
        boolean isShowBtnSetting = true;

        setActiveHeaderMenu(isUseTab, isShowBtnBookmark, isShowBtnBack,
                isShowBtnHome, isShowBtnSetting);

        context = this;

        // May be null when the screen is opened without a query; dealParam then keeps only the
        // defaults.
        String params = this.getIntent().getStringExtra("params");

        dealParam(params, true);
        initComponents();
        bindInitEvents();
        bindEkiInputEvents();
        bindDateSetEvents();
        bindSearchEvents();
        bindOtherEvents();
        saveRiyoHistory(createSearchRouteResultParams());
    }

    /**
     * 处理参数
     *
     * @param params         参数
     * @param isSetDefalutUi 处理默认条件
     */
    private void dealParam(String params, boolean isSetDefalutUi) {
        // With a non-empty query, every pre* field except preLang is overwritten from the map, and
        // keys absent from the query become null there.
        if (CommonUtility.isNotEmpty(params)) {
            preParamsMap = CommonUtility.getParamtersMap(params);
            preDepNode = preParamsMap.get("dep_node");
            preArvNode = preParamsMap.get("arv_node");
            preViaNode01 = preParamsMap.get("via_node01");
            preViaNode02 = preParamsMap.get("via_node02");
            preViaNode03 = preParamsMap.get("via_node03");
            preYear = preParamsMap.get("year");
            preMonth = preParamsMap.get("month");
            preDay = preParamsMap.get("day");
            preHour = preParamsMap.get("hour");
            preMinute = preParamsMap.get("minute");
            preSearchType = preParamsMap.get("search_type");
            preShinkansen = preParamsMap.get("shinkansen");
            preExpress = preParamsMap.get("express");
            preBus = preParamsMap.get("bus");
            preShip = preParamsMap.get("ship");
            preNozomi = preParamsMap.get("nozomi");
            preShindai = preParamsMap.get("shindai");
            preAirplane = preParamsMap.get("airplane");
            preJr = preParamsMap.get("jr");
            prePrivately = preParamsMap.get("privately");
            preSort = preParamsMap.get("sort");
            preTransfer = preParamsMap.get("transfer");
            preMaxRoute = preParamsMap.get("max_route");
            preNearexpress = preParamsMap.get("nearexpress");
            // Entries written by saveRiyoHistory and onClickBookmark use init_faretype, so that
            // key wins over a plain faretype when both are present.
            preFaretype = preParamsMap.containsKey("init_faretype") ? preParamsMap.get("init_faretype") : preParamsMap.get("faretype");
            preUsePass = preParamsMap.get("use_pass");

            // preLang is never read from the query, so it is set to "ja" here whenever it is
            // empty.
            if (CommonUtility.isEmpty(preSearchType))
                preSearchType = "departure";
            if (CommonUtility.isEmpty(preLang))
                preLang = "ja";
        }
        // Also covers an empty query, where the block above is skipped; search type therefore
        // always has a value, and dealSearchType sees "departure" by default.
        if (TextUtils.isEmpty(preSearchType)) {

            preSearchType = "departure";
        }
        // True only from init. The call from onActivityResult passes false, so keys missing from
        // the DT00601 reply stay null instead of taking settings-file values. Each default comes
        // from the settings file, with the literal as fallback; for example, no max_route anywhere
        // gives "5".
        if (isSetDefalutUi) {
            if (TextUtils.isEmpty(preShinkansen)) {

                preShinkansen = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "shinkansen", "on");
            }
            if (TextUtils.isEmpty(preExpress)) {

                preExpress = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "express", "on");
            }
            if (TextUtils.isEmpty(preBus)) {

                preBus = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "bus", "on");
            }
            if (TextUtils.isEmpty(preNozomi)) {

                preNozomi = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "nozomi", "on");
            }
            if (TextUtils.isEmpty(preShindai)) {

                preShindai = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "shindai", "on");
            }
            if (TextUtils.isEmpty(preAirplane)) {

                preAirplane = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "airplane", "on");
            }
            if (TextUtils.isEmpty(preJr)) {

                preJr = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "jr", "on");
            }
            if (TextUtils.isEmpty(prePrivately)) {

                prePrivately = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "privately", "on");
            }
            if (TextUtils.isEmpty(preSort)) {

                preSort = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "sort", "time");
            }
            if (TextUtils.isEmpty(preTransfer)) {

                preTransfer = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "transfer", "normal");
            }
            if (TextUtils.isEmpty(preMaxRoute)) {

                preMaxRoute = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "max_route", "5");
            }
            if (TextUtils.isEmpty(preNearexpress)) {

                preNearexpress = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "nearexpress", "off");
            }
            if (TextUtils.isEmpty(preFaretype)) {

                preFaretype = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "faretype", "ic");
            }
            if (TextUtils.isEmpty(preUsePass)) {

                preUsePass = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "use_pass", "on");
            }
         }
    }

    /**
     * 初始化
     */
    private void initComponents() {

        // Binds every widget field. The home icon, the three guide icons, the detail-setting row,
        // the my-route link and the history link all route to onClick(View) on this activity. Both
        // banner WebViews start loading at the end.
        this.setHeaderTitle(R.string.dt00600_title);
        actvDepEki = (InstantAutoCompleteTextView) findViewById(R.id.actvDepEki);
        sv = (ScrollView) findViewById(R.id.sv);
        btnExchangeEki = (ImageView) findViewById(R.id.btnExchangeEki);
        ivAddEki = (ImageView) findViewById(R.id.dt00600_iv_addEki);
        actvPassEki01area = (LinearLayout) findViewById(R.id.tr_via_01);
        actvPassEki02area = (LinearLayout) findViewById(R.id.tr_via_02);
        actvPassEki03area = (LinearLayout) findViewById(R.id.tr_via_03);
        ivDeleteVia1 = (ImageView) findViewById(R.id.iv_delete_01);
        ivDeleteVia2 = (ImageView) findViewById(R.id.iv_delete_02);
        ivDeleteVia3 = (ImageView) findViewById(R.id.iv_delete_03);

        actvArvEki = (InstantAutoCompleteTextView) findViewById(R.id.actvArvEki);
        actvPassEki01 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki01);
        actvPassEki02 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki02);
        actvPassEki03 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki03);
        btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        rgSearchType = (RadioGroup) findViewById(R.id.rgSearchType);
        ivHihoki = (ImageView) findViewById(R.id.iv_Hihoki);
        ivShinkansen = (ImageView) findViewById(R.id.iv_Shinkansen);
        ivNozomi = (ImageView) findViewById(R.id.iv_Nozomi);
        ivYuuryoutokkyuu = (ImageView) findViewById(R.id.iv_Yuuryoutokkyuu);
        ivShindairetsuxya = (ImageView) findViewById(R.id.iv_Shindairetsuxya);
        ivBus = (ImageView) findViewById(R.id.iv_Bus);
        tvDisplayOrder = (TextView) findViewById(R.id.tv_DisplayOrder);
        tvTransferTime = (TextView) findViewById(R.id.tv_TransferTime);
        tvUseRoute = (TextView) findViewById(R.id.tv_use_route);
        tvDepEki = (TextView) findViewById(R.id.tv_DepEki);
        tvArvEki = (TextView) findViewById(R.id.tv_ArvEki);
        tvPassEki01 = (TextView) findViewById(R.id.tv_PassEki01);
        tvPassEki02 = (TextView) findViewById(R.id.tv_PassEki02);
        tvPassEki03 = (TextView) findViewById(R.id.tv_PassEki03);
        rbSearchType01 = (RadioButton) findViewById(R.id.rb_search_type_01);
        rbSearchType02 = (RadioButton) findViewById(R.id.rb_search_type_02);
        rbSearchType03 = (RadioButton) findViewById(R.id.rb_search_type_03);
        rbSearchType04 = (RadioButton) findViewById(R.id.rb_search_type_04);
        ivJrp = (ImageView) findViewById(R.id.iv_jrp);
        ivJipang = (ImageView) findViewById(R.id.iv_jipang);
        ivSeishun = (ImageView) findViewById(R.id.iv_seishun);

        findViewById(R.id.iv_home).setOnClickListener(this);
        ivJrp.setOnClickListener(this);
        ivJipang.setOnClickListener(this);
        ivSeishun.setOnClickListener(this);
        findViewById(R.id.ll_detail_set).setOnClickListener(this);
        findViewById(R.id.dt00600_tv_myRoute).setOnClickListener(this);
        findViewById(R.id.dt00600_tv_history).setOnClickListener(this);

        mWv = (WebView) findViewById(R.id.wv);
        mWv2 = (WebView) findViewById(R.id.wv2);
        initWebView();
        initWebView2();
    }
    /**
     * Error flags of the two banner WebViews, reset at the start of their init methods and read in
     * onPageFinished to hide a failed banner.
     */
    boolean isError = false;
    boolean isError2 = false;

    private void initWebView() {
        // isError belongs to mWv and its client; mWv2 keeps its own flag in isError2.
        isError = false;
        // Transparent background, wide viewport and overview mode make the page fit the view
        // width.
        mWv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mWv.getSettings().setUseWideViewPort(true);
        mWv.getSettings().setLoadWithOverviewMode(true);
        // The client records load errors into isError. onPageFinished then hides the view with
        // GONE when an error occurred, so a failed banner takes no space.
        webViewClient = new WebViewClient() {

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only main-frame HTTP errors count, so a failing sub-resource such as an image
                // does not hide the banner.
                if (request.isForMainFrame()) { // 仅针对最外层Frame的错误
                    isError = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
            }

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
                mWv.setVisibility(isError ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing "campaign" opens DT03200 inside the app, and one containing
                // "redirect" goes to an external viewer via ACTION_VIEW. The checks run in this
                // order, so a URL holding both words goes to DT03200. Returning false lets the
                // WebView load every other URL itself.
                if (url != null && url.contains("campaign")) {
                    Intent intent = new Intent();
                    intent.setClass(DT00600.this, DT03200.class);
                    DT00600.this.startActivity(intent);
                    return true;
                } else if (url != null && url.contains("redirect")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    DT00600.this.startActivity(intent);
                    return true;
                }
                return false;
            }
        };
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError is delivered only from API 23, so on older devices a page
                // title containing "404" is turned into an error by calling the client's
                // onReceivedError directly. This is why the client is kept in a field.
                if (Build.VERSION.SDK_INT < 23 && title.contains("404"))
                    webViewClient.onReceivedError(view, 404, "", "");
            }
        });
        mWv.setWebViewClient(webViewClient);
        mWv.loadUrl("https://ads.example/ad_sp_renewal/top/index.html");
    }

    /**
     * Mirrors initWebView for mWv2, with its own client and flag (isError2) so that one banner
     * failing never hides the other; both must be changed together.
     */
    private void initWebView2() {
        isError2 = false;
        mWv2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mWv2.getSettings().setUseWideViewPort(true);
        mWv2.getSettings().setLoadWithOverviewMode(true);
        webViewClient2 = new WebViewClient() {

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) { // 仅针对最外层Frame的错误
                    isError2 = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError2 = true;
            }

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                super.onPageFinished(arg0, arg1);
                mWv2.setVisibility(isError2 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains("campaign")) {
                    Intent intent = new Intent();
                    intent.setClass(DT00600.this, DT03200.class);
                    DT00600.this.startActivity(intent);
                    return true;
                } else if (url != null && url.contains("redirect")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    DT00600.this.startActivity(intent);
                    return true;
                }
                return false;
            }
        };
        mWv2.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (Build.VERSION.SDK_INT < 23 && title.contains("404"))
                    webViewClient2.onReceivedError(view, 404, "", "");
            }
        });
        mWv2.setWebViewClient(webViewClient2);
        mWv2.loadUrl("https://ads.example/ad_sp_renewal/top/index2.html");
    }
    /**
     * Held in fields so the WebChromeClient callbacks can reach the same client instance and raise
     * its error flag.
     */
    WebViewClient webViewClient;
    WebViewClient webViewClient2;


    /**
     * 初始化绑定事件
     */
    @SuppressWarnings("deprecation")
    private void bindInitEvents() {

        //獲取基準駅
        String pointSt = CommonUtility.getStrProperty(this,
                R.string.file_activity_dt00300_settings, "kiJyonEki");
        CommonUtility.getStrProperty(this,
                R.string.file_activity_dt00300_settings, "kiJyonEkiId");
        // Departure starts empty; dealInitUI later fills it only when a query was passed.
        actvDepEki.setText("");
        if (CommonUtility.isNotEmpty(pointSt)) {
            SpannableString spanStr = new SpannableString(
                    getString(R.string.dt00600_baseEki) + "\uff1a" + pointSt);
            spanStr.setSpan(new RelativeSizeSpan(0.8f), 0,
                    getString(R.string.dt00600_baseEki).length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        dealInitUI();
        // Loaded after dealInitUI and before bindEkiInputEvents, which builds its five adapters
        // from this array.
        historyLst = CommonUtility.readFile(this,
                R.string.Comm_EKI_History_File);
        Log.v(DT00600.TAG, "[size of history is] " + historyLst.length);
    }

    private void dealInitUI() {

        // A filter icon is selected when its pre* value is empty or "on". A null left by dealParam
        // with false therefore shows as selected.
        dealSearchType();
        ivHihoki.setSelected(TextUtils.isEmpty(preAirplane)
                || TextUtils.equals("on", preAirplane));
        ivShinkansen.setSelected(TextUtils.isEmpty(preShinkansen)
                || TextUtils.equals("on", preShinkansen));
        ivNozomi.setSelected(TextUtils.isEmpty(preNozomi)
                || TextUtils.equals("on", preNozomi));
        ivYuuryoutokkyuu.setSelected(TextUtils.isEmpty(preExpress)
                || TextUtils.equals("on", preExpress));
        ivShindairetsuxya.setSelected(TextUtils.isEmpty(preShindai)
                || TextUtils.equals("on", preShindai));
        ivBus.setSelected(TextUtils.isEmpty(preBus)
                || TextUtils.equals("on", preBus));

        tvDisplayOrder.setText(dealDisplayOrder());

        tvTransferTime.setText(dealTransferTime());

        tvUseRoute.setText(dealUseRoute(preJr, prePrivately));
        // A via row is shown only when the query carried a value for it; the add icon stays
        // enabled while at least one of the three rows is hidden.
        actvPassEki01area.setVisibility(TextUtils.isEmpty(preViaNode01) ? View.GONE : View.VISIBLE);
        actvPassEki02area.setVisibility(TextUtils.isEmpty(preViaNode02) ? View.GONE : View.VISIBLE);
        actvPassEki03area.setVisibility(TextUtils.isEmpty(preViaNode03) ? View.GONE : View.VISIBLE);

        dealAddEki(actvPassEki01area.getVisibility() != View.VISIBLE || actvPassEki02area.getVisibility() != View.VISIBLE || actvPassEki03area.getVisibility() != View.VISIBLE);
        // Year and hour are checked, but month, day and minute are parsed too; any of them missing
        // or non-numeric makes Integer.parseInt throw.
        if (!TextUtils.isEmpty(preYear) && !TextUtils.isEmpty(preHour)) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.YEAR, Integer.parseInt(preYear));
            // Calendar months are zero-based, so a query month "3" is stored as 2.
            now.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
            now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(preDay));
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
            now.set(Calendar.MINUTE, Integer.parseInt(preMinute));
            int holiday = CommonUtility.getHoliday(Integer.parseInt(preYear), Integer.parseInt
                    (preMonth), Integer.parseInt(preDay));
            String str = "";
            // A holiday result of 1 writes the 祝 marker into the date; otherwise getFormatYMDE
            // adds the weekday. The colour is then chosen from the finished text: red for the
            // holiday marker or "(日)", blue when it contains "土", black otherwise.
            if (holiday == 1) {
                str = CommonUtility.getFormatString(now.getTime(), "yyyy年M月d日(祝)");
            } else {
                str = CommonUtility.getFormatYMDE(now.getTime(), "yyyy年M月d日");
            }
            btnSearchDate.setText(str + " "
                    + CommonUtility.getFormatString(now.getTime(), "H:mm"));
            String date = btnSearchDate.getText().toString();

            if (date.contains("祝") || date.contains("(日)")) {
                btnSearchDate.setTextColor(Color.RED);
            } else if (date.contains("土")) {
                btnSearchDate.setTextColor(Color.BLUE);
            } else {
                btnSearchDate.setTextColor(Color.BLACK);
            }
        } else {
            // Without a preset date, today's date is shown followed by the "now" text instead of a
            // time. bindDateSetEvents and createSearchRouteResultParams detect that text and
            // substitute the current time when they read the button.
            Calendar now = Calendar.getInstance();
            int holiday = CommonUtility.getHoliday(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
            String str = "";
            if (holiday == 1) {
                str = CommonUtility.getFormatString(now.getTime(), "yyyy年M月d日(祝)");
            } else {
                str = CommonUtility.getFormatYMDE(now.getTime(), "yyyy年M月d日");
            }
            str = str + " " + getString(R.string.dt00600_nowtime_txt);
            btnSearchDate.setText(str);
            String date = btnSearchDate.getText().toString();

            if (date.contains("祝") || date.contains("(日)")) {
                btnSearchDate.setTextColor(Color.RED);
            } else if (date.contains("土")) {
                btnSearchDate.setTextColor(Color.BLUE);
            } else {
                btnSearchDate.setTextColor(Color.BLACK);
            }
        }

        // Copies the preset station names into the inputs only when a query was parsed; otherwise
        // the arrival and via inputs are cleared, and departure was already cleared in
        // bindInitEvents.
        if (preParamsMap != null) {
            actvDepEki.setText(preDepNode);
            actvArvEki.setText(preArvNode);
            actvPassEki01.setText(preViaNode01);
            actvPassEki02.setText(preViaNode02);
            actvPassEki03.setText(preViaNode03);
        } else {
            actvArvEki.setText("");
            actvPassEki01.setText("");
            actvPassEki02.setText("");
            actvPassEki03.setText("");
        }
    }

    /**
     * Picks a radio button by child index 0 to 3, so the layout must keep the four buttons as the
     * first RadioButton children in this order. Any value other than the first three, including
     * "lasttrain", selects index 3.
     */
    private void dealSearchType() {
        if ("departure".equals(preSearchType)) {
            ((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);
        } else if ("arrival".equals(preSearchType)) {
            ((RadioButton) rgSearchType.getChildAt(1)).setChecked(true);
        } else if ("firsttrain".equals(preSearchType)) {
            ((RadioButton) rgSearchType.getChildAt(2)).setChecked(true);
        } else {
            ((RadioButton) rgSearchType.getChildAt(3)).setChecked(true);
        }
    }

    /**
     * 605画面返回业务处理
     *
     * @param preJr
     * @param prePrivately
     */
    private void dealInitUI605(String preJr, String prePrivately) {
        ivHihoki.setSelected(TextUtils.isEmpty(preAirplane)
                || TextUtils.equals("on", preAirplane));
        ivShinkansen.setSelected(TextUtils.isEmpty(preShinkansen)
                || TextUtils.equals("on", preShinkansen));
        ivNozomi.setSelected(TextUtils.isEmpty(preNozomi)
                || TextUtils.equals("on", preNozomi));
        ivYuuryoutokkyuu.setSelected(TextUtils.isEmpty(preExpress)
                || TextUtils.equals("on", preExpress));
        ivShindairetsuxya.setSelected(TextUtils.isEmpty(preShindai)
                || TextUtils.equals("on", preShindai));
        ivBus.setSelected(TextUtils.isEmpty(preBus)
                || TextUtils.equals("on", preBus));

        tvDisplayOrder.setText(dealDisplayOrder());

        tvTransferTime.setText(dealTransferTime());

        tvUseRoute.setText(dealUseRoute(preJr, prePrivately));
        if (guideType == 3) {
            ivHihoki.setSelected(false);
            ivShinkansen.setSelected(false);
            ivNozomi.setSelected(false);
            ivYuuryoutokkyuu.setSelected(false);
            ivShindairetsuxya.setSelected(false);
            ivBus.setSelected(true);

            tvUseRoute.setText(dealUseRoute("on", "on"));
        } else if (guideType == 1 || guideType == 2) {
            ivHihoki.setSelected(false);
            ivShinkansen.setSelected(true);
            ivNozomi.setSelected(false);
            ivYuuryoutokkyuu.setSelected(true);
            ivShindairetsuxya.setSelected(true);
            ivBus.setSelected(false);

            tvUseRoute.setText(dealUseRoute("on", "off"));
        }
    }

    /**
     * 604画面返回业务处理
     */
    private void dealInitUI604() {
        dealSearchType();
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, Integer.parseInt(preYear));
        now.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
        now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(preDay));
        now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
        now.set(Calendar.MINUTE, Integer.parseInt(preMinute));
        int holiday = CommonUtility.getHoliday(Integer.parseInt(preYear), Integer.parseInt
                (preMonth), Integer.parseInt(preDay));
        String str = "";
        if (holiday == 1) {
            str = CommonUtility.getFormatString(now.getTime(), "yyyy年M月d日(祝)");
        } else {
            str = CommonUtility.getFormatYMDE(now.getTime(), "yyyy年M月d日");
        }
        btnSearchDate.setText(str + " "
                + CommonUtility.getFormatString(now.getTime(), "H:mm"));
        String date = btnSearchDate.getText().toString();

        if (date.contains("祝") || date.contains("(日)")) {
            btnSearchDate.setTextColor(Color.RED);
        } else if (date.contains("土")) {
            btnSearchDate.setTextColor(Color.BLUE);
        } else {
            btnSearchDate.setTextColor(Color.BLACK);
        }
    }

    /**
     * Maps preSort to its label: "sum" and "transfer" have their own strings, and anything else,
     * including the settings default "time", gets the default label.
     */
    private String dealDisplayOrder() {
        String leftStr;
        if (!TextUtils.isEmpty(preSort)) {
            if (preSort.equals("sum")) {
                leftStr = getString(R.string.dt00600_TransferSum_txt);
            } else if (preSort.equals("transfer")) {
                leftStr = getString(R.string.dt00600_TransferTra_txt);
            } else {
                leftStr = getString(R.string.dt00600_TransferDefault_txt);
            }
        } else {
            leftStr = getString(R.string.dt00600_TransferDefault_txt);
        }

        return leftStr;
    }

    private String dealTransferTime() {
        String leftStr;
        // The empty check also protects the switch, since switching on a null String throws a
        // NullPointerException. "fast", "slow" and "slowly" have labels, and any other value, such
        // as "normal", uses the default.
        if (!TextUtils.isEmpty(preTransfer)) {
            switch (preTransfer) {
                case "fast":
                    leftStr = getString(R.string.dt00600_DisplayFast_txt);
                    break;
                case "slow":
                    leftStr = getString(R.string.dt00600_DisplaySlow_txt);
                    break;
                case "slowly":
                    leftStr = getString(R.string.dt00600_DisplaySlowly_txt);
                    break;
                default:
                    leftStr = getString(R.string.dt00600_DisplayDefault_txt);
                    break;
            }
        } else {
            leftStr = getString(R.string.dt00600_DisplayDefault_txt);
        }
        return leftStr;
    }

    /**
     * Builds the route-kind label. jrValue "on" gives DT00600_06 + DT00605_02. privatelyValue "on"
     * then appends DT00605_03, prefixed by DT00600_06 when it is the first part or by DT00600_07
     * as a joiner. Both on gives 06+02+07+03, and both off gives an empty string.
     */
    private String dealUseRoute(String jrValue, String privatelyValue) {
        String useRouString = "";
        if (TextUtils.equals("on", jrValue)) {
            useRouString = getString(R.string.DT00600_06) + getString(R.string.DT00605_02);
        }
        if (TextUtils.equals("on", privatelyValue)) {
            if (TextUtils.isEmpty(useRouString))
                useRouString += getString(R.string.DT00600_06) + getString(R.string.DT00605_03);
            else
                useRouString += getString(R.string.DT00600_07) + getString(R.string.DT00605_03);
        }
        return useRouString;
    }

    @SuppressWarnings("deprecation")
    private void bindEkiInputEvents() {
        //set historry
        focusAdapter1 = new ActvAdapter(this, R.layout.my_dropdown_item,
                R.id.text1, historyLst);
        focusAdapter2 = new ActvAdapter(this, R.layout.my_dropdown_item,
                R.id.text1, historyLst);
        focusAdapter3 = new ActvAdapter(this, R.layout.my_dropdown_item,
                R.id.text1, historyLst);
        focusAdapter4 = new ActvAdapter(this, R.layout.my_dropdown_item,
                R.id.text1, historyLst);
        focusAdapter5 = new ActvAdapter(this, R.layout.my_dropdown_item,
                R.id.text1, historyLst);
        // A threshold of 1 lets the dropdown open from the first typed character.
        actvDepEki.setThreshold(1);
        actvArvEki.setThreshold(1);
        actvPassEki01.setThreshold(1);
        actvPassEki02.setThreshold(1);
        actvPassEki03.setThreshold(1);
        // More than five history entries caps the dropdown at adapterRowSize item heights; five or
        // fewer lets it wrap its content.
        if (historyLst.length > 5) {

            actvDepEki.setDropDownHeight((int) (CommonUtility.getItemHeight(this) * adapterRowSize));
            actvArvEki.setDropDownHeight((int) (CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki01.setDropDownHeight((int) (CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki02.setDropDownHeight((int) (CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki03.setDropDownHeight((int) (CommonUtility.getItemHeight(this) * adapterRowSize));

            Log.v(DT00600.TAG, "" + CommonUtility.getItemHeight(this));
        } else {
            actvDepEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvArvEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki01.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki02.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki03.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        actvDepEki.setAdapter(focusAdapter1);
        actvArvEki.setAdapter(focusAdapter2);
        actvPassEki01.setAdapter(focusAdapter3);
        actvPassEki02.setAdapter(focusAdapter4);
        actvPassEki03.setAdapter(focusAdapter5);

        bindTextChangeEvents(actvDepEki, focusAdapter1);
        bindTextChangeEvents(actvArvEki, focusAdapter2);
        bindTextChangeEvents(actvPassEki01, focusAdapter3);
        bindTextChangeEvents(actvPassEki02, focusAdapter4);
        bindTextChangeEvents(actvPassEki03, focusAdapter5);
    }

    /**
     * Wires one station input to its adapter. Empty text shows the history, typed text sends a
     * suggestion request, and a chosen suggestion suppresses the request for the following change.
     */
    private void bindTextChangeEvents(
            final InstantAutoCompleteTextView actv, final ActvAdapter adapter) {
        actv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v(DT00600.TAG, "invoke onClick() on actv");

                // Tapping a field that already holds text leaves the dropdown alone; only an empty
                // field shows the history.
                if (CommonUtility.isNotEmpty(actv.getText().toString())) {
                    return;
                }
                if (historyLst.length > 0) {
                    adapter.setData(historyLst);
                    if (historyLst.length > 5) {
                        actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * adapterRowSize));
                        Log.v(DT00600.TAG, "" + CommonUtility.getItemHeight(context));
                    } else {
                        actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    actv.showDropDown();

                }
            }
        });
        actv.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                Log.v(DT00600.TAG, "invoke onFocusChange() on actv");
                // Skips the history popup while the exchange button is swapping texts, since
                // setText there can move focus.
                if (!showingFlg) return;
                if (hasFocus && historyLst.length > 0) {
                    adapter.setData(historyLst);
                    if (historyLst.length > 5) {
                        actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * adapterRowSize));
                        Log.v(DT00600.TAG, "" + CommonUtility.getItemHeight(context));
                    } else {
                        actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    actv.showDropDown();
                }
            }
        });
        actv.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                // Pressing DEL means the text is being edited by hand, so the pending suggestion
                // marker is dropped and the next change sends a request.
                if (arg1 == KeyEvent.KEYCODE_DEL) {
                    fromSuggestion = null;
                }
                return false;
            }
        });
        actv.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.v(DT00600.TAG, "invoke afterTextChanged() on actv");
                long now = System.currentTimeMillis();
                // A change to the same text within 1000 ms of the last accepted one is ignored.
                // For example, accepted at 10000 ms, the same text again at 10600 ms is skipped,
                // and at 11200 ms it passes. On the first call searchTime is 0, so the left side
                // is false and searchWords, still null, is never compared.
                if (searchTime + 1000 > now && searchWords.equals(actv.getText().toString())) {
                    Log.v("\u9023\u7d9a\u691c\u7d22\u9632\u6b62",
                            String.valueOf(now - searchTime) + "(ms)" + ", words=" + actv.getText().toString());
                    return;
                }
                // The time and text are recorded before the showingFlg check, so the swaps made by
                // the exchange button also count for the repeat check.
                searchTime = System.currentTimeMillis();
                searchWords = actv.getText().toString();
                if (!showingFlg) return;
                // Clearing the field puts the history back into the adapter without showing the
                // dropdown.
                if (CommonUtility.isEmpty(actv.getText().toString())) {
                    if (historyLst.length > 0) {
                        adapter.setData(historyLst);
                        if (historyLst.length > 5) {
                            actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * adapterRowSize));
                            Log.v(DT00600.TAG, "" + CommonUtility.getItemHeight(context));
                        } else {
                            actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                } else {
                    // A change on the field that last had a suggestion clicked consumes the marker
                    // and sends no request.
                    if (fromSuggestion != null && (actv == fromSuggestion)) {
                        fromSuggestion = null;
                        return;
                    }
                    fromSuggestion = null;
                    // Records this field as the reply target before the request, because handlerNs
                    // writes into focusAdapter and focusActv.
                    focusAdapter = adapter;
                    focusActv = actv;
                    requestEkiSuggestion(actv.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        actv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Hides the keyboard after a pick and marks this field so its next non-empty
                // change skips the request.
                CommonUtility.hideSoftInput(DT00600.this, actv);
                fromSuggestion = actv;
            }
        });
    }


    /**
     * Reads the date and time back out of the button text and opens DT00604 with them and the
     * current search type. REQUEST_604 brings the chosen values back through onActivityResult.
     */
    private void bindDateSetEvents() {
        btnSearchDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    String p = "";
                    SearchResultParams params = new SearchResultParams();

                    String str = (String) btnSearchDate.getText().toString();
                    String yyyyMMdd = str;

                    // The time is the text after the first ")", the end of the weekday or holiday
                    // marker. For "…(火) 9:30" this gives " 9:30", and the leading space is
                    // stripped below. When the button shows the "now" text instead, the current
                    // time is used.
                    String hhmm = str.substring(str.indexOf(")") + 1);
                    if (hhmm.contains(getString(R.string.dt00600_nowtime_txt))) {
                        hhmm = CommonUtility.getFormatString(Calendar.getInstance().getTime(),
                                "H:mm");
                    }
                    yyyyMMdd = yyyyMMdd.replace(
                            getString(R.string.dt00600_nowtime_txt), "");
                    if (hhmm.startsWith(" ")) {
                        hhmm = hhmm.substring(1, hhmm.length());
                    }
                    // A null result from either parser leaves those fields at SearchResultParams'
                    // own values.
                    int[] numHack = CommonUtility
                            .parseYMDEDateString(yyyyMMdd);
                    String[] hhmmHh = CommonUtility.parseHMTimeString(hhmm);
                    if (numHack != null) {
                        params.year = numHack[0];
                        params.month = numHack[1];
                        params.day = numHack[2];
                    }

                    if (hhmmHh != null) {
                        params.hour = Integer.parseInt(hhmmHh[0]);
                        params.minute = Integer.parseInt(hhmmHh[1]);
                    }

                    params.search_type = getSearchType();

                    p = params.toString();

                    Intent intent = new Intent();
                    intent.setClass(DT00600.this, DT00604.class);
                    intent.putExtra("params", p);
                    startActivityForResult(intent, REQUEST_604);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindSearchEvents() {
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dealBtnSearchClick();
            }
        });
    }

    /**
     * Departure and arrival must be non-empty; otherwise M0009 or M0010 is shown and nothing
     * starts. Via stations are optional.
     */
    private void dealBtnSearchClick() {
        if (CommonUtility.isEmpty(actvDepEki.getText().toString())) {
            CommonUtility.showErrorMessage(DT00600.this,
                    R.string.Message_M0009);
            return;
        }
        if (CommonUtility.isEmpty(actvArvEki.getText().toString())) {
            CommonUtility.showErrorMessage(DT00600.this,
                    R.string.Message_M0010);
            return;
        }

        String params = createSearchRouteResultParams();
        Intent intent = new Intent();
        intent.setClass(DT00600.this, DT00601.class);
        intent.putExtra("params", params);
        intent.putExtra("previousGamenID", "DT00600");
        // The holiday marker in the button text is passed to DT00601 as a separate extra.
        if (btnSearchDate.getText().toString().contains("祝")) {

            intent.putExtra("public_holiday", true);
        }
        // Request code 100 is not matched in onActivityResult; a DT00601 reply is picked up there
        // by resultCode 1 and previousGamenID.
        startActivityForResult(intent, 100);
    }

    private void bindOtherEvents() {
        btnExchangeEki.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag and null data keep the swaps below from opening dropdowns or sending
                // suggestion requests. setData(null) makes getCount return 0, and the adapters
                // stay empty until the next focus, tap or clearing of a field refills them.
                showingFlg = false;
                focusAdapter1.setData(null);
                focusAdapter2.setData(null);
                focusAdapter3.setData(null);
                focusAdapter4.setData(null);
                focusAdapter5.setData(null);
                switchText(actvDepEki, actvArvEki);
                boolean[] passExist = checkPassEkiStatus();
                // After departure and arrival are swapped, the filled via stations are reversed
                // and packed into the first slots. A,B,"" becomes B,A,"". A,"",C becomes C,A,""
                // through the two swaps. "",B,C becomes C,B,"". A,B,C becomes C,B,A. A lone value
                // in slot 2 or 3 moves to slot 1. A lone value in slot 1, or no values, stays as
                // it is.
                if (!passExist[0] && passExist[1] && !passExist[2]) {

                    switchText(actvPassEki01, actvPassEki02);
                } else if (!passExist[0] && !passExist[1] && passExist[2]) {

                    switchText(actvPassEki01, actvPassEki03);
                } else if (passExist[0] && passExist[1] && !passExist[2]) {

                    switchText(actvPassEki01, actvPassEki02);
                } else if (passExist[0] && !passExist[1] && passExist[2]) {

                    switchText(actvPassEki01, actvPassEki03);
                    switchText(actvPassEki02, actvPassEki03);
                } else if (!passExist[0] && passExist[1] && passExist[2]) {

                    switchText(actvPassEki01, actvPassEki03);
                } else if (passExist[0] && passExist[1] && passExist[2]) {

                    switchText(actvPassEki01, actvPassEki03);
                }
                showingFlg = true;
            }
        });

        ivAddEki.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the first hidden via row in the order 1, 2, 3; the add icon is disabled
                // only once the third row is shown.
                if (actvPassEki01area.getVisibility() == View.GONE) {
                    actvPassEki01area.setVisibility(View.VISIBLE);
                } else if (actvPassEki02area.getVisibility() == View.GONE) {
                    actvPassEki02area.setVisibility(View.VISIBLE);
                } else if (actvPassEki03area.getVisibility() == View.GONE) {
                    actvPassEki03area.setVisibility(View.VISIBLE);
                    dealAddEki(false);
                }
            }
        });
        ivDeleteVia3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actvPassEki03area.setVisibility(View.GONE);
                actvPassEki03.setText("");
                dealAddEki(true);
            }
        });
        ivDeleteVia2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing via 2 while row 3 is shown moves via 3's text into slot 2 and hides row
                // 3, so the last visible row is always the one that disappears.
                if (actvPassEki03area.getVisibility() == View.VISIBLE) {
                    if (CommonUtility.isNotEmpty(actvPassEki03.getText().toString())) {
                        actvPassEki02.setText(actvPassEki03.getText().toString());
                    } else {
                        actvPassEki02.setText("");
                    }
                    actvPassEki03area.setVisibility(View.GONE);
                    actvPassEki03.setText("");
                } else {
                    actvPassEki02area.setVisibility(View.GONE);
                    actvPassEki02.setText("");
                }
                dealAddEki(true);
            }
        });
        ivDeleteVia1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the later via texts up by one slot and hides the last visible row. For
                // example, A,B,C with row 3 shown becomes B,C,"". With only rows 1 and 2 shown, B
                // moves into slot 1 and row 2 is hidden.
                if (actvPassEki03area.getVisibility() == View.VISIBLE) {
                    if (CommonUtility.isNotEmpty(actvPassEki03.getText().toString())) {
                        actvPassEki01.setText(actvPassEki02.getText().toString());
                        actvPassEki02.setText(actvPassEki03.getText().toString());
                    } else {
                        actvPassEki01.setText(actvPassEki02.getText().toString());
                        actvPassEki02.setText("");
                    }
                    actvPassEki03area.setVisibility(View.GONE);
                    actvPassEki03.setText("");
                } else if (actvPassEki02area.getVisibility() == View.VISIBLE) {
                    if (CommonUtility.isNotEmpty(actvPassEki02.getText().toString())) {
                        actvPassEki01.setText(actvPassEki02.getText().toString());
                    } else {
                        actvPassEki01.setText("");
                    }
                    actvPassEki02area.setVisibility(View.GONE);
                    actvPassEki02.setText("");
                } else {
                    actvPassEki01area.setVisibility(View.GONE);
                    actvPassEki01.setText("");
                }
                dealAddEki(true);
            }
        });
    }

    /**
     * true enables the add icon at full opacity; false disables it and dims it to half opacity.
     */
    private void dealAddEki(boolean b) {
        if (b) {
            ivAddEki.setEnabled(true);
            ivAddEki.setAlpha(1f);
        } else {
            ivAddEki.setEnabled(false);
            ivAddEki.setAlpha(0.5f);
        }
    }

    /**
     * Returns one flag per via input, in slot order, telling whether its text is non-empty; the
     * exchange button chooses its swaps from these flags.
     */
    private boolean[] checkPassEkiStatus() {
        boolean[] checkReturn = new boolean[3];
        if (CommonUtility.isNotEmpty(actvPassEki01.getText().toString())) {
            checkReturn[0] = true;
        } else {
            checkReturn[0] = false;
        }
        if (CommonUtility.isNotEmpty(actvPassEki02.getText().toString())) {
            checkReturn[1] = true;
        } else {
            checkReturn[1] = false;
        }
        if (CommonUtility.isNotEmpty(actvPassEki03.getText().toString())) {
            checkReturn[2] = true;
        } else {
            checkReturn[2] = false;
        }
        return checkReturn;
    }

    /**
     * Exchanges the texts of two inputs through a temporary string; each setText fires that
     * input's TextWatcher.
     */
    private void switchText(AutoCompleteTextView actv1,
                            AutoCompleteTextView actv2) {
        String temp = actv1.getText().toString();
        actv1.setText(actv2.getText().toString());
        actv2.setText(temp);
    }

    /**
     * isGps chooses callback002GPS, which fills arrival and continues to the nearby-station flow,
     * instead of callback002, which fills departure.
     */
    private void requestEkiName(String ekiid, boolean isGps) {
        Log.v(TAG, "invoke requestEkiName() for JSEC0002");

        Map<String, String> map = new HashMap<String, String>();
        map.put("target", "JSEC0002");
        map.put("ekiid", "" + ekiid);

        String params = "target=JSEC0002&ekiid=" + ekiid;
        CommonUtility.loadCsv(params, isGps ? callback002GPS : callback002);
    }

    /**
     * Asks for the JSEC0001 CSV; callback001 parses it and, on success, rewrites the date button
     * from the matching day.
     */
    private void requestRiyohi() {
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001");
        Map<String, String> map = new HashMap<String, String>();
        map.put("target", "JSEC0001");
        map.put("type", "0");

        String params = "target=JSEC0001&type=0";
        CommonUtility.loadCsv(params, callback001);
    }

    private void requestEkiSuggestion(String words) {
        Log.v(TAG, "invoke requestRiyohi() for ns.cgi");
        try {
            String url = "http://suggest.example/hyperdia/digital2_sp/cgi/ns.cgi";
            // Encodes the typed words as UTF-8; UTF-8 support is required on every Java platform,
            // so the catch is not reached for this name. The reply is delivered as a Message to
            // handlerNs.
            words = URLEncoder.encode(words, "utf-8");
            CommonUtility.requestCsv(this, url, words, 20000, handlerNs, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private CommonUtility.Callback callback002 = new CommonUtility.Callback() {

        @Override
        public void invoke(String csv) {
            JSEC0002DTO jsec0002dto = analyzeJSEC0002Csv(csv);
            // analyzeJSEC0002Csv has already shown the error message, so an error here only stops.
            if (jsec0002dto.errorJoho.isError()) {

                return;
            }
            String ekiName = jsec0002dto.hyperEkiJoho.getName();

            actvDepEki.setText(ekiName);
        }
    };
    private CommonUtility.Callback callback002GPS = new CommonUtility.Callback() {

        @Override
        public void invoke(String csv) {
            JSEC0002DTO jsec0002dto = analyzeJSEC0002Csv(csv);
            if (jsec0002dto.errorJoho.isError()) {

                return;
            }
            // The home flow: the base station becomes the arrival. Without either location
            // permission, a prompt is raised with REQUEST_FINE_LOCATION_HOME, and
            // onRequestPermissionsResult resumes the flow. Otherwise a nearby station picked by
            // the user becomes the departure and the search starts at once.
            String ekiName = jsec0002dto.hyperEkiJoho.getName();

            actvArvEki.setText(ekiName);
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission
                            .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                doGeolocationPermissionsShowPrompt(REQUEST_FINE_LOCATION_HOME);
                return;
            }
            showNearbyStation(context, new IEkiClickListener() {
                @Override
                public void onEkiClick(String eki) {
                    actvDepEki.setText(eki);
                    dealBtnSearchClick();
                }
            });
        }
    };
    private CommonUtility.Callback callback001 = new CommonUtility.Callback() {

        @Override
        public void invoke(String csv) {
            // Cleared first so that a failed parse leaves no earlier result behind. errorJoho is
            // null when the CSV has fewer than two lines, because the parser never reaches index
            // 1.
            jsec0001dto = null;
            JSEC0001DTO dto = analyzeJSEC0001Csv(csv);
            if (dto.errorJoho == null) return;
            if (dto.errorJoho.isError()) return;
            jsec0001dto = dto;

            if (jsec0001dto != null) {
                setBtnSearchDate();
            }
        }
    };

    /**
     * Builds today as year + two-digit month + two-digit day (month 3 and day 5 give the suffix
     * "0305"). It looks for the first RiyohiJoho with the same key and shows its date string,
     * weekday and the current H:mm. A holiday or "日" weekday is red and "土" is blue. With no match
     * the button keeps its text.
     */
    private void setBtnSearchDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        String yyyymmdd = String.valueOf(year)
                + String.format("%1$02d", month) + String.format("%1$02d", day);
        for (RiyohiJoho riyohi : jsec0001dto.riyohiJohos) {
            String yyyymmdd0 = String.valueOf(riyohi.getYear())
                    + String.format("%1$02d", riyohi.getMonth())
                    + String.format("%1$02d", riyohi.getDay());
            if (yyyymmdd0.equals(yyyymmdd)) {
                if (btnSearchDate == null)
                    btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
                btnSearchDate
                        .setText(riyohi.getDateStr() + "(" + riyohi.getYohi()
                                + ") "
                                + CommonUtility.getFormatString(c.getTime(),
                                "H:mm"));
                if (riyohi.getYohi().contains("祝")
                        || riyohi.getYohi().contains("日")) {
                    btnSearchDate.setTextColor(Color.RED);
                } else if (riyohi.getYohi().contains("土")) {
                    btnSearchDate.setTextColor(Color.BLUE);
                } else {
                    btnSearchDate.setTextColor(Color.BLACK);
                }
                break;
            }
        }
    }

    private JSEC0002DTO analyzeJSEC0002Csv(String csv) {
        String[] lines = csv.split("\n");
        JSEC0002DTO jsec0002dto = new JSEC0002DTO();
        ErrorJoho errorjoho = new ErrorJoho(lines[1]);
        jsec0002dto.errorJoho = errorjoho;
        if (!"0".equals(errorjoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorjoho.getErrMsg());
        } else {
            jsec0002dto.hyperEkiJoho = new HyperEkiJoho(lines[2]);
        }
        return jsec0002dto;
    }

    private JSEC0001DTO analyzeJSEC0001Csv(String csv) {
        String[] lines = csv.split("\n");
        int riyohiTypeCount = 0;
        int riyohiTypeEnd = 0;
        int riyohiCountEnd = 0;
        int riyohiCount = 0;
        int len = lines.length;
        JSEC0001DTO jsec0001dto = new JSEC0001DTO();
        for (int i = 0; i < len; i++) {
            String line = lines[i];
            if (i == 1) {
                jsec0001dto.errorJoho = new ErrorJoho(line);
            } else if (i == 2) {
                riyohiTypeCount = Integer.parseInt(line);
                riyohiTypeEnd = riyohiTypeCount + 2;
            } else if (riyohiTypeCount > 0 && i > 2 && i <= riyohiTypeEnd) {
                RiyohiTypeJoho riyohiType = new RiyohiTypeJoho(line);
                jsec0001dto.riyohiTypeJohos.add(riyohiType);
            } else if (riyohiTypeCount > 0 && i == riyohiTypeEnd + 1) {
                riyohiCount = Integer.parseInt(line);
                riyohiCountEnd = i + riyohiCount;
                riyohiTypeCount = 0;
                riyohiTypeEnd = i;
            } else if (riyohiCount > 0) {
                RiyohiJoho riyohi = new RiyohiJoho(line);
                jsec0001dto.riyohiJohos.add(riyohi);
            }
        }
        return jsec0001dto;
    }

    /**
     * Hour strings "0" to "23" without padding, while getMinutes gives 60 entries formatted by
     * CommonUtility.addZero with width 2.
     */
    private String[] getHours() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = "" + i;
        }
        return hours;
    }

    private String[] getMinutes() {
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = CommonUtility.addZero(i, 2);
        }
        return minutes;
    }

    /**
     * Builds the query for DT00601 and for saveRiyoHistory from the current widgets. The filters
     * come from the icons' selected state, which already reflects any guideType override. jr and
     * privately come from dealParamJr and dealParamPrivately, and sort, transfer, max_route,
     * nearexpress, faretype and use_pass come from the pre* fields. The date is read back from the
     * button in the same way as in bindDateSetEvents.
     */
    private String createSearchRouteResultParams() {
        SearchResultParams params = new SearchResultParams();

        params.dep_node = actvDepEki.getText().toString();
        params.arv_node = actvArvEki.getText().toString();
        params.via_node01 = actvPassEki01.getText().toString();
        params.via_node02 = actvPassEki02.getText().toString();
        params.via_node03 = actvPassEki03.getText().toString();
        //获取时间
        String[] yyyyMMddAndhhmm = btnSearchDate.getText().toString().split(" ");
        String str = (String) btnSearchDate.getText().toString();

        String yyyyMMdd = str;

        String hhmm = str.substring(str.indexOf(")") + 1);
        if (hhmm.contains(getString(R.string.dt00600_nowtime_txt))) {
            hhmm = CommonUtility.getFormatString(Calendar.getInstance().getTime(),
                    "H:mm");
        }
        yyyyMMdd = yyyyMMdd.replace(getString(R.string.dt00600_nowtime_txt), "");
        if (hhmm.startsWith(" ")) {
            hhmm = hhmm.substring(1, hhmm.length());
        }
        int[] numHack = CommonUtility
                .parseYMDEDateString(yyyyMMdd);
        String[] hhmmHh = CommonUtility.parseHMTimeString(hhmm);
        if (numHack != null) {
            params.year = numHack[0];
            params.month = numHack[1];
            params.day = numHack[2];
        }

        if (hhmmHh != null) {
            params.hour = Integer.parseInt(hhmmHh[0]);
            params.minute = Integer.parseInt(hhmmHh[1]);
        }

        params.search_type = getSearchType();
        params.shinkansen = ivShinkansen.isSelected();
        params.airplane = ivHihoki.isSelected();
        params.shindai = ivShindairetsuxya.isSelected();
        params.express = ivYuuryoutokkyuu.isSelected();
        params.bus = ivBus.isSelected();
        params.nozomi = ivNozomi.isSelected();
        params.jr = dealParamJr();
        params.privately = dealParamPrivately();
        params.sort = preSort;
        params.transfer = preTransfer;
        // A missing or non-numeric max_route leaves params.max_route at its initial value instead
        // of failing the search.
        try {
            params.max_route = Integer.parseInt(preMaxRoute);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        params.nearexpress = "on".equals(preNearexpress);
        params.faretype = preFaretype;
        params.use_pass = "on".equals(preUsePass);
        // Exactly one of these three flags is true when guideType is 1, 2 or 3, and none when it
        // is 0.
        params.jrpass = guideType == 1;
        params.zipangu = guideType == 2;
        params.kippu18 = guideType == 3;


        return params.toString();
    }

    /**
     * Compares the checked button's tag with the resource strings, and anything that matches none
     * of the first three is "lasttrain". A button must be checked, since findViewById of the
     * no-selection id gives null and getTag would then throw; dealSearchType checks one during
     * init.
     */
    private String getSearchType() {
        int rbId = rgSearchType.getCheckedRadioButtonId();
        RadioButton rbTmp = (RadioButton) findViewById(rbId);
        String tag = (String) rbTmp.getTag();
        String searchType = "";
        if (getString(R.string.dt00600_rbDeparture_txt).equals(tag)) {
            searchType = "departure";
        } else if (getString(R.string.dt00600_rbArrive_txt).equals(tag)) {
            searchType = "arrival";
        } else if (getString(R.string.dt00600_rbBegin_txt).equals(tag)) {
            searchType = "firsttrain";
        } else {
            searchType = "lasttrain";
        }
        return searchType;
    }

    /**
     * Shows the history in a focusable popup as wide as the field, anchored under it, so the field
     * must already be laid out for getWidth to be non-zero. Setting a background drawable lets the
     * outside-touch dismissal work. Any key press closes the popup, and picking a line copies it
     * into the field, closes the popup, clears focus and hides the keyboard.
     */
    private void createHistoryPopupList(final AutoCompleteTextView actv) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
                historyLst);
        ListView lv = new ListView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(actv.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setLayoutParams(lp);
        lv.setAdapter(adapter);
        lv.setBackgroundResource(android.R.drawable.alert_light_frame);
        historyWin = new PopupWindow(lv, actv.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        historyWin.setFocusable(true);
        historyWin.setOutsideTouchable(true);
        historyWin.setBackgroundDrawable(new BitmapDrawable());
        lv.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                historyWin.dismiss();
                return false;
            }
        });
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                Log.v(DT00600.TAG, "onItemClick on historyWin, position is"
                        + pos);
                @SuppressWarnings("deprecation")
                TextView tv = (TextView) arg1.findViewById(android.R.id.text1);
                actv.setText(tv.getText().toString());
                historyWin.dismiss();
                actv.clearFocus();
                CommonUtility.hideSoftInput(DT00600.this, actv);
            }
        });
        historyWin.update();
        historyWin.showAsDropDown(actv, 0, 0);
    }

    private PopupWindow historyWin;

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Saves a bookmark that reopens this screen with the stations and filters but empty date and
     * time fields and a fixed departure search type. dealParam then falls back to today with the
     * "now" text. The fare type is stored as init_faretype, the key dealParam prefers, and the
     * title joins the two station names with the separator character.
     */
    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark");
        String leftStation = actvDepEki.getText().toString();
        String rightStation = actvArvEki.getText().toString();
        StringBuilder sb = new StringBuilder();
        sb.append("gamenid=").append("DT00600").append("&dep_node=").append(leftStation)
                .append("&arv_node=").append(rightStation)
                .append("&via_node01=").append(actvPassEki01.getText().toString())
                .append("&via_node02=").append(actvPassEki02.getText().toString())
                .append("&via_node03=").append(actvPassEki03.getText().toString())
                .append("&year=").append("&month=").append("&day=")
                .append("&hour=").append("&minute=").append("&search_type=departure")
                .append("&shinkansen=").append(getBooleanString(ivShinkansen.isSelected()))
                .append("&airplane=").append(getBooleanString(ivHihoki.isSelected()))
                .append("&shindai=").append(getBooleanString(ivShindairetsuxya.isSelected()))
                .append("&express=").append(getBooleanString(ivYuuryoutokkyuu.isSelected()))
                .append("&bus=").append(getBooleanString(ivBus.isSelected()))
                .append("&nozomi=").append(getBooleanString(ivNozomi.isSelected()))
                .append("&jr=").append(getBooleanString(dealParamJr()))
                .append("&privately=").append(getBooleanString(dealParamPrivately()))
                .append("&sort=").append(preSort)
                .append("&transfer=").append(preTransfer)
                .append("&max_route=").append(preMaxRoute)
                .append("&nearexpress=").append(preNearexpress)
                .append("&init_faretype=").append(preFaretype);
        Log.v("DT00600_bookmark", sb.toString());
        Bookmark bookmark = new Bookmark("DT00600");
        bookmark.setBrief(getString(R.string.dt00600_bookmarkHint) + leftStation + "\uff5e" + rightStation);
        bookmark.setInfo(sb.toString());
        CommonUtility.saveBookmark2(
                this,
                getString(R.string.dt00600_bookmarkHint) + leftStation
                        + "\uff5e" + rightStation, bookmark,
                new BookmarkSaveListener() {
                    @Override
                    public void onBookmarkSave() {
                        //Do nothing
                    }
                }, false);
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rereads the history file on every return, whatever the request. The try block also covers
     * focusActv, which stays null until the first suggestion request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
        try {
            focusAdapter1.notifyDataSetChanged();
            focusAdapter2.notifyDataSetChanged();
            focusAdapter3.notifyDataSetChanged();
            focusAdapter4.notifyDataSetChanged();
            focusAdapter5.notifyDataSetChanged();
            focusActv.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resultCode 1 from DT00601 only updates the pre* fields, without redrawing; the later
        // query builders read preSort, preTransfer and the like from them. RESULT_OK from DT00605
        // or DT00604 merges their values and redraws, and when isSearch is true it starts the
        // search right away with the updated widgets.
        if (resultCode == 1 && data != null) {
            String idId = data.getStringExtra("previousGamenID");
            if ("DT00601".equals(idId))
                dealParam(data.getStringExtra("params"), false);
        } else if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_605) {
                if (data != null) {

                    dealParam605(data.getStringExtra("params"));
                    dealInitUI605(preJr, prePrivately);
                    if (data.getBooleanExtra("isSearch", false))
                        dealBtnSearchClick();
                }
            } else if (requestCode == REQUEST_604) {
                if (data != null) {

                    dealParam604(data.getStringExtra("params"));
                    dealInitUI604();
                    if (data.getBooleanExtra("isSearch", false))
                        dealBtnSearchClick();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理605参数
     */
    private void dealParam605(String params) {
        Map<String, String> paramsMap = CommonUtility.getParamtersMap(params);
        if (!TextUtils.isEmpty(paramsMap.get("shinkansen")))
            preShinkansen = paramsMap.get("shinkansen");
        if (!TextUtils.isEmpty(paramsMap.get("express")))
            preExpress = paramsMap.get("express");
        if (!TextUtils.isEmpty(paramsMap.get("bus")))
            preBus = paramsMap.get("bus");
        if (!TextUtils.isEmpty(paramsMap.get("nozomi")))
            preNozomi = paramsMap.get("nozomi");
        if (!TextUtils.isEmpty(paramsMap.get("shindai")))
            preShindai = paramsMap.get("shindai");
        if (!TextUtils.isEmpty(paramsMap.get("airplane")))
            preAirplane = paramsMap.get("airplane");
        if (!TextUtils.isEmpty(paramsMap.get("jr")))
            preJr = paramsMap.get("jr");
        if (!TextUtils.isEmpty(paramsMap.get("privately")))
            prePrivately = paramsMap.get("privately");
        if (!TextUtils.isEmpty(paramsMap.get("sort")))
            preSort = paramsMap.get("sort");
        if (!TextUtils.isEmpty(paramsMap.get("transfer")))
            preTransfer = paramsMap.get("transfer");
        if (!TextUtils.isEmpty(paramsMap.get("max_route")))
            preMaxRoute = paramsMap.get("max_route");
        if (!TextUtils.isEmpty(paramsMap.get("nearexpress")))
            preNearexpress = paramsMap.get("nearexpress");
        if (!TextUtils.isEmpty(paramsMap.get("init_faretype")))
            preFaretype = paramsMap.get("init_faretype");
        if (!TextUtils.isEmpty(paramsMap.get("use_pass")))
            preUsePass = paramsMap.get("use_pass");
    }

    /**
     * 处理604参数
     */
    private void dealParam604(String params) {
        Map<String, String> paramsMap = CommonUtility.getParamtersMap(params);
        preSearchType = paramsMap.get("search_type");
        preYear = paramsMap.get("year");
        preMonth = paramsMap.get("month");
        preDay = paramsMap.get("day");
        preHour = paramsMap.get("hour");
        preMinute = paramsMap.get("minute");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                dealIvHomeClick();
                break;
            case R.id.iv_jipang:
                // Each guide icon toggles its own value and replaces any other one. For example,
                // guideType 1 with jipang tapped becomes 2, and tapping jipang again returns it to
                // 0.
                guideType = guideType == 2 ? 0 : 2;
                dealIvChangeClick();
                break;
            case R.id.iv_jrp:
                guideType = guideType == 1 ? 0 : 1;
                dealIvChangeClick();
                break;
            case R.id.dt00600_tv_myRoute:
                // The my-route and history screens receive the current guideType as the guide_type
                // extra.
                Intent it = new Intent(this, DT00602.class);
                it.putExtra("guide_type", guideType);
                startActivity(it);
                break;
            case R.id.dt00600_tv_history:
                Intent it2 = new Intent(this, DT00603.class);
                it2.putExtra("guide_type", guideType);
                startActivity(it2);
                break;
            case R.id.ll_detail_set:
                dealDetailSetClick();
                break;
            case R.id.iv_seishun:
                guideType = guideType == 3 ? 0 : 3;
                dealIvChangeClick();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the stored base station name but requests by the stored id through the GPS variant of
     * the JSEC0002 callback. Without a stored name, a dialog offers to open the settings screen
     * DT00300.
     */
    private void dealIvHomeClick() {
        //获取常用駅设置
        String pointSt = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEki");
        String pointStId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
        if (CommonUtility.isNotEmpty(pointSt)) {
            requestEkiName(pointStId,true);
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.M_M0079)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(context, DT00300.class);
                    startActivity(intent);
                }
            }).create().show();
        }
    }

    /**
     * Marks only the icon matching guideType as selected, switches the drawable set and redraws
     * the filters through dealUIActive.
     */
    private void dealIvChangeClick() {
        ivJrp.setSelected(guideType == 1);
        ivJipang.setSelected(guideType == 2);
        ivSeishun.setSelected(guideType == 3);
        dealChangeBtn(guideType);
        dealUIActive();
    }

    private void dealUIActive() {
        if (guideType == 1 || guideType == 2) {
            dealInitUI605("on", "off");
        } else {
            dealInitUI605(preJr, prePrivately);
        }
    }

    /**
     * guideType 1 or 2 forces jr on and privately off in every query built here. Types 0 and 3
     * fall back to the stored "on"/"off" values, where anything other than "on" counts as off.
     */
    private boolean dealParamJr() {
        if (guideType == 1 || guideType == 2) {
            return true;
        } else {
            return "on".equals(preJr);
        }
    }

    private boolean dealParamPrivately() {
        if (guideType == 1 || guideType == 2) {
            return false;
        } else {
            return "on".equals(prePrivately);
        }
    }

    private String getBooleanString(boolean b) {
        return b ? "on" : "off";
    }

    /**
     * Chooses the drawable set for the guide type: _00 for 0 and for any unknown value, and _01 to
     * _03 for types 1 to 3. It is applied to the five station labels, the four search-type buttons
     * and the six filter icons.
     */
    private void dealChangeBtn(int index) {
        int bgEki = R.drawable.keiro_eki_left_0;
        int bgDep = R.drawable.keiro_dep_selector_00;
        int bgArr = R.drawable.keiro_arr_selector_00;
        int bgFirst = R.drawable.keiro_first_selector_00;
        int bgLast = R.drawable.keiro_last_selector_00;
        int bgHihoki = R.drawable.keiro_type_selector_1_00;
        int bgShinkansen = R.drawable.keiro_type_selector_2_00;
        int bgNozomi = R.drawable.keiro_type_selector_3_00;
        int bgYuuryoutokkyuu = R.drawable.keiro_type_selector_4_00;
        int bgShindairetsuxya = R.drawable.keiro_type_selector_5_00;
        int bgBus = R.drawable.keiro_type_selector_6_00;
        switch (index) {
            case 0:

                break;
            case 1://jr pass
                bgEki = R.drawable.keiro_eki_left_1;
                bgDep = R.drawable.keiro_dep_selector_01;
                bgArr = R.drawable.keiro_arr_selector_01;
                bgFirst = R.drawable.keiro_first_selector_01;
                bgLast = R.drawable.keiro_last_selector_01;
                bgHihoki = R.drawable.keiro_type_selector_1_01;
                bgShinkansen = R.drawable.keiro_type_selector_2_01;
                bgNozomi = R.drawable.keiro_type_selector_3_01;
                bgYuuryoutokkyuu = R.drawable.keiro_type_selector_4_01;
                bgShindairetsuxya = R.drawable.keiro_type_selector_5_01;
                bgBus = R.drawable.keiro_type_selector_6_01;
                break;
            case 2://jipang
                bgEki = R.drawable.keiro_eki_left_2;
                bgDep = R.drawable.keiro_dep_selector_02;
                bgArr = R.drawable.keiro_arr_selector_02;
                bgFirst = R.drawable.keiro_first_selector_02;
                bgLast = R.drawable.keiro_last_selector_02;
                bgHihoki = R.drawable.keiro_type_selector_1_02;
                bgShinkansen = R.drawable.keiro_type_selector_2_02;
                bgNozomi = R.drawable.keiro_type_selector_3_02;
                bgYuuryoutokkyuu = R.drawable.keiro_type_selector_4_02;
                bgShindairetsuxya = R.drawable.keiro_type_selector_5_02;
                bgBus = R.drawable.keiro_type_selector_6_02;
                break;
            case 3://seishun
                bgEki = R.drawable.keiro_eki_left_3;
                bgDep = R.drawable.keiro_dep_selector_03;
                bgArr = R.drawable.keiro_arr_selector_03;
                bgFirst = R.drawable.keiro_first_selector_03;
                bgLast = R.drawable.keiro_last_selector_03;
                bgHihoki = R.drawable.keiro_type_selector_1_03;
                bgShinkansen = R.drawable.keiro_type_selector_2_03;
                bgNozomi = R.drawable.keiro_type_selector_3_03;
                bgYuuryoutokkyuu = R.drawable.keiro_type_selector_4_03;
                bgShindairetsuxya = R.drawable.keiro_type_selector_5_03;
                bgBus = R.drawable.keiro_type_selector_6_03;
                break;
            default:
                break;
        }
        tvDepEki.setBackgroundResource(bgEki);
        tvArvEki.setBackgroundResource(bgEki);
        tvPassEki01.setBackgroundResource(bgEki);
        tvPassEki02.setBackgroundResource(bgEki);
        tvPassEki03.setBackgroundResource(bgEki);
        rbSearchType01.setBackgroundResource(bgDep);
        rbSearchType02.setBackgroundResource(bgArr);
        rbSearchType03.setBackgroundResource(bgFirst);
        rbSearchType04.setBackgroundResource(bgLast);
        ivHihoki.setImageResource(bgHihoki);
        ivShinkansen.setImageResource(bgShinkansen);
        ivNozomi.setImageResource(bgNozomi);
        ivYuuryoutokkyuu.setImageResource(bgYuuryoutokkyuu);
        ivShindairetsuxya.setImageResource(bgShindairetsuxya);
        ivBus.setImageResource(bgBus);
    }

    /**
     * Sends the current filters, route kinds, sort and fare settings to DT00605, without stations
     * or date. REQUEST_605 brings the edited values back to dealParam605 and dealInitUI605.
     */
    private void dealDetailSetClick() {
        SearchResultParams params = new SearchResultParams();

        params.shinkansen = ivShinkansen.isSelected();
        params.express = ivYuuryoutokkyuu.isSelected();
        params.nozomi = ivNozomi.isSelected();
        params.shindai = ivShindairetsuxya.isSelected();
        params.airplane = ivHihoki.isSelected();
        params.bus = ivBus.isSelected();
        params.jr = dealParamJr();
        params.privately = dealParamPrivately();
        params.sort = preSort;
        params.transfer = preTransfer;
        try {
            params.max_route = Integer.parseInt(preMaxRoute);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        params.nearexpress = "on".equals(preNearexpress);
        params.faretype = preFaretype;
        params.use_pass = "on".equals(preUsePass);
        params.jrpass = guideType == 1;
        params.zipangu = guideType == 2;
        params.kippu18 = guideType == 3;
        String p = params.toString();
        Intent intent = new Intent();
        intent.setClass(this, DT00605.class);
        intent.putExtra("params", p);
        startActivityForResult(intent, REQUEST_605);
    }

    public JSE00100DTO analyzeJSE00100Csv(String csv) {
        String[] lines = csv.split("\n");
        ErrorJoho errorjoho = new ErrorJoho(lines[1]);
        JSE00100DTO jse00100dto = new JSE00100DTO();
        jse00100dto.errorJoho = errorjoho;
        int count;
        if (!"0".equals(errorjoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorjoho.getErrMsg());
        } else {
            count = Integer.valueOf(lines[2]);
            jse00100dto.count = count;
            jse00100dto.eki = new String[count];
            jse00100dto.hyperdiaEki = new String[count];
            for (int i = 0; i < count; i++) {
                String[] args = lines[i + 3].split(",", -1);
                jse00100dto.eki[i] = args[1];
                if (args.length > 3)
                    jse00100dto.hyperdiaEki[i] = args[3];
            }
        }
        return jse00100dto;
    }

    @Override
    protected void onTravelGPSClick() {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The prompt here carries no request code argument, so its answer reaches the non-home
            // branch of onRequestPermissionsResult, which fills the departure without searching.
            doGeolocationPermissionsShowPrompt();
            return;
        }
        showNearbyStation(this, new IEkiClickListener() {
            @Override
            public void onEkiClick(String eki) {
                actvDepEki.setText(eki);
                // post queues the scroll on the UI thread after the current work, bringing the
                // filled departure field back to the top of the scroll view.
                sv.post(new Runnable() {

                    @Override
                    public void run() {
                        sv.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. A reply
     * with arg1 0 is ignored. Otherwise obj is a comma-separated list that replaces the data of
     * the adapter recorded in focusAdapter, with the same five-item height cap as the history
     * list.
     */
    private Handler handlerNs = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                return;
            }

            Log.v(TAG, "[handlerNs receive csv]\n" + msg.obj.toString());
            String retStr = (String) msg.obj;
            String str[] = retStr.split(",");
            if (str.length > 0 && CommonUtility.isNotEmpty(retStr)) {
                focusAdapter.setData(str);
                if (str.length > 5) {
                    focusActv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * adapterRowSize));
                } else {
                    focusActv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home-icon request code continues the home flow by searching immediately after a
        // station is picked. Every other granted request only fills the departure and scrolls to
        // the top. A refusal shows M0073.
        if (checkGPSPermissionsResultEnable(grantResults)) {
            if (requestCode == REQUEST_FINE_LOCATION_HOME) {
                showNearbyStation(context, new IEkiClickListener() {
                    @Override
                    public void onEkiClick(String eki) {
                        actvDepEki.setText(eki);
                        dealBtnSearchClick();
                    }
                });
            } else {
                showNearbyStation(this, new IEkiClickListener() {
                    @Override
                    public void onEkiClick(String eki) {
                        actvDepEki.setText(eki);
                        sv.post(new Runnable() {

                            @Override
                            public void run() {
                                sv.scrollTo(0, 0);
                            }
                        });
                    }
                });
            }
        } else {
            CommonUtility.showErrorMessage(context, R.string.Message_M0073);
        }
    }

    /**
     * Request code that marks a permission prompt raised from the home-icon flow, so the result
     * handler knows to start a search.
     */
    private static final int REQUEST_FINE_LOCATION_HOME = 1;
    private static final int GETLOCATION_TIMEOUT = 15;

    /**
     * Keeps its own datas array and serves getCount and getItem from it, so setData can swap the
     * shown list without changing the array given to the ArrayAdapter constructor. A null array
     * shows no rows.
     */
    class ActvAdapter extends ArrayAdapter<String> {
        public String[] datas;

        public ActvAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            datas = objects;
        }

        @Override
        public int getCount() {
            if (datas == null) return 0;
            return datas.length;
        }

        public void setData(String[] objects) {
            datas = objects;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }
    }

    /**
     * Text adapter for a wheel picker. The first constructor takes a per-item colour list and the
     * DATE state, and the second takes a state with no colours.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {
        protected WheelViewAdpater(Context context, String[] datas, List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
            this.state = Constants.Seniparams.DateStatus.DATE;
        }


        public Constants.Seniparams.DateStatus state;

        protected WheelViewAdpater(Context context, String[] datas, Constants.Seniparams.DateStatus state) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
            this.state = state;
        }

        public String[] datas;

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index];
        }

        public List<Integer[]> textColors;

        /**
         * Each colour entry holds red, green and blue in indexes 0 to 2, combined with the given
         * alpha. Without a colour list, every item is black.
         */
        public int getItemColor(int index, int transparency) {
            if (textColors == null) return Color.BLACK;
            Integer[] colors = textColors.get(index);
            return Color.argb(transparency, colors[0], colors[1], colors[2]);
        }

        /**
         * Sets the text width from the state: 18 dp for HOUR and 150 dp for DATE, while any other
         * state keeps the layout width. It then applies the item colour at full alpha and the item
         * text.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);

            TextView tv = (TextView) view.findViewById(R.id.text1);
            if (state == Constants.Seniparams.DateStatus.HOUR) {
                tv.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(), 18);
            } else if (state == Constants.Seniparams.DateStatus.DATE) {
                tv.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(), 150);
            }

            tv.setTextColor(getItemColor(index, 255));
            tv.setText(getItemText(index));
            return view;
        }
    }
}
