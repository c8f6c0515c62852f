/*
 * Shows route-search results in a WebView and handles what the page sends back. init reads the
 * screen's query string into the pre* fields, fills a missing date or time from the clock, and
 * calls showResult. showResult builds the request with createApiParams, loads it and appends a
 * usage-history record. The WebViewClient callbacks manage a progress spinner and a 20-second
 * timeout timer, and after a page that is not an error page they save station and search history.
 * The page calls the methods exposed as "android" to open other screens, change date, time or
 * language, resize the view, or share. Each re-search first changes pre* fields and then calls
 * showResult.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00100DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.BookmarkSaveListener;
import jp.co.zallador.digitaljrtimetablesp.ui.InstantAutoCompleteTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupList;

/**
 * Activity behind the result screen; the pre* fields hold the current search conditions and are
 * the state that every reload, history write and bookmark reads.
 */
public class DT00601 extends SearchBaseActivity {

  public static final String TAG = DT00601.class.getName();
  //webview読み込み失敗時のエラー表示済みフラグ
  private boolean showError = false;
  //エラーページフラグ
  private boolean isErrorPage = false;
  // webview ローディング用
  private ProgressBar mBusyIndicator;
  // webview読み込み中のプログレスを表示させるレイアウト
  private LinearLayout webviewLayout;
  //Activityのコンテクスト
  private Context context;
  //プログレスバー表示中か
  private boolean showProgressBar = false;
  /**
   * -1 means no year was parsed from the parameters; init then replaces year, month and day with
   * today's date.
   */
  private int preYear = -1;
  private int preMonth;
  private int preDay;
  private String preSearchType;
  private int preMinute;
  /**
   * -1 means no hour was parsed; init then takes hour and minute from the clock.
   */
  private int preHour = -1;
  private String preShinkansen;
  private String preAirplane;
  private String preShindai;
  private String preExpress;
  private String preBus;
  private String preNozomi;
  private String prePrivately;
  private String preJr;
  private String preTransfer;
  private String preSort;
  private String preDepNode;
  private String preArvNode;
  private String preViaNode01;
  private String preViaNode02;
  private String preViaNode03;
  private String preMaxRoute;
  private String preNearexpress;
  private String preFaretype;
  private String preUsePass;
  /**
   * Credentials handed to any HTTP authentication challenge in onReceivedHttpAuthRequest.
   */
  private String username;
  private String password;
  /**
   * Key/value map parsed from params in init; the pre* fields are filled from it.
   */
  private Map<String, String> preParamsMap;
  /**
   * Stored route info, loaded in init only when use_pass is "on" and sent to the server as
   * passroute01.
   */
  private String passroute01;
  private String type_18kippu;
  private String type_jrpass;
  private String type_zipangu;
  private String preLang;
  /**
   * Raw query string this screen was opened with; research passes it on unchanged when it starts
   * DT00600.
   */
  private String params;
  private String preRnLabel;

  /**
   * Load timeout. onPageStarted replaces it, and page finish, load error and onDestroy cancel it.
   */
  private Timer timer;
  private boolean showingFlg = true;
  private ActvAdapter focusAdapter1;
  private ActvAdapter focusAdapter2;
  private ActvAdapter focusAdapter3;
  private ActvAdapter focusAdapter4;
  private ActvAdapter focusAdapter5;
  private float adapterRowSize = 2.3f;

  private InstantAutoCompleteTextView fromSuggestion;
  private WebView webView;
  private JSEC0001DTO jsec0001dto;
  private String riyoHistoryStr;
  private ScrollView sv;
  //ブックマーク
  private boolean isBookMark;
  private PopupList selectLanguageDialog = null;

  /**
   * Language codes for the chooser, built on the first changeLanguage call and reused afterwards.
   */
  private String[] langCodeList = null;

  /**
   * init resets this to false, so changeLanguage builds the two-entry list when it first runs.
   */
  private boolean inboundFlg = false;

  /**
   * Serves as the result code in onClickBack, and onActivityResult matches it as the request code
   * (equal to the literal 1 used in clickUnkoJoho).
   */
  private final int REQUEST_PASS_ROUTE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.dt00601);

    // Passing null makes init take its parameters from the launching intent.
    init(null);
  }

  @Override
  protected void onClickBack() {
    Intent intent = new Intent();
    // true leaves hour and minute out of the copied fields, so the caller gets the route, date and
    // conditions but not the time.
    String params = createSearchRouteResultParams(true);
    intent.putExtra("previousGamenID", "DT00601");
    intent.putExtra("params", params);
    // Hands the parameters back to the screen that started this one before closing.
    setResult(REQUEST_PASS_ROUTE, intent);
    finish();
  }

  @Override
  protected void onClickBookmark() {
    Log.v(TAG, "invoke onClick() on btnBookMark");
    // false saves an ordinary bookmark; registMyRoute passes true for a my-route entry.
    dealBookmark(false);
  }

  @Override
  protected void onClickSetting() {

    Intent intent = new Intent();
    intent.setClass(this, DT00300.class);
    startActivity(intent);
  }

  @Override
  protected void onLanguageClick() {
    changeLanguage();
  }

  /**
   * 保存乗車区間
   *
   * @param params 画面パラメータ
   */
  private void saveRiyoHistory(String params) {
    // String.replace renames every occurrence, so "faretype=1" becomes "init_faretype=1" in the
    // stored record.
    params = params.replace("faretype", "init_faretype");

    StringBuilder sb = new StringBuilder(params);
    // Adds a fixed os_type key to every usage-history record.
    sb.append("&").append("os_type").append("=").append("4");

    Log.v("DT00601RIYO", sb.toString());

    // 利用履歴に保存
    CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
            new String[] {sb.toString(), CommonUtility.getCurrentFormatDate2()},
            Context.MODE_APPEND);
  }

  /**
   * 画面の初期化
   */
  private void init(String newParams) {
    setActiveHeaderMenu(true, false, true, false, true);
    inboundFlg = false;
    // 言語ボタン有効化
    setActiveLanguage(true);
    // 入力値を取得
    Intent intent = getIntent();
    // A non-empty newParams takes priority; null or "" falls back to the intent extra.
    params = newParams;
    if(newParams == null || newParams.equals("")){
      params = intent.getStringExtra("params");
    }
    isBookMark = intent.getBooleanExtra("isBookMark", false);
    // Every pre* value below comes from this map, so absent keys leave those fields null.
    preParamsMap = CommonUtility.getParamtersMap(params);
    preDepNode = preParamsMap.get("dep_node");
    preArvNode = preParamsMap.get("arv_node");
    // Via stations are normalised to "" so createApiParams, saveEkiHistory and the history strings
    // never see null.
    preViaNode01 = TextUtils.isEmpty(preParamsMap.get("via_node01"))?"":preParamsMap.get("via_node01");
    preViaNode02 = TextUtils.isEmpty(preParamsMap.get("via_node02"))?"":preParamsMap.get("via_node02");
    preViaNode03 = TextUtils.isEmpty(preParamsMap.get("via_node03"))?"":preParamsMap.get("via_node03");
    // One try covers all five values: parsing stops at the first missing or non-numeric one. With
    // year, month, day and hour present but no minute, preHour is set and preMinute stays 0, so
    // the clock fallback below is skipped.
    try {
      preYear = Integer.parseInt(preParamsMap.get("year"));
      preMonth = Integer.parseInt(preParamsMap.get("month"));
      preDay = Integer.parseInt(preParamsMap.get("day"));
      preHour = Integer.parseInt(preParamsMap.get("hour"));
      preMinute = Integer.parseInt(preParamsMap.get("minute"));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    preSearchType = preParamsMap.get("search_type");
    preShinkansen = preParamsMap.get("shinkansen");
    preBus = preParamsMap.get("bus");
    preExpress = preParamsMap.get("express");
    preNozomi = preParamsMap.get("nozomi");
    preShindai = preParamsMap.get("shindai");
    preAirplane = preParamsMap.get("airplane");
    preJr = preParamsMap.get("jr");
    prePrivately = preParamsMap.get("privately");
    preSort = preParamsMap.get("sort");
    preTransfer = preParamsMap.get("transfer");
    preMaxRoute = preParamsMap.get("max_route");
    preNearexpress = preParamsMap.get("nearexpress");
    preFaretype = preParamsMap.get("faretype");
    preLang = preParamsMap.get("lang");
    // 年月日が無ければ現在日時を取得
    Calendar calendar = Calendar.getInstance();

    // Only the -1 sentinel triggers this; Calendar months are 0-based, hence the +1 (index 2
    // becomes month 3).
    if (preYear == -1) {
      preYear = calendar.get(Calendar.YEAR);
      preMonth = calendar.get(Calendar.MONTH) + 1;
      preDay = calendar.get(Calendar.DATE);
    }

    if (preHour == -1) {
      preHour = calendar.get(Calendar.HOUR_OF_DAY);
      preMinute = calendar.get(Calendar.MINUTE);
    }

    // 出発･到着
    if (CommonUtility.isEmpty(preSearchType)) {
      preSearchType = "departure";
    }
    if (CommonUtility.isEmpty(preLang)) {
      preLang = "ja";
    }
    preUsePass = preParamsMap.get("use_pass");
    preRnLabel = preParamsMap.get("rn_label");
    // passroute01 stays null unless use_pass is "on"; createApiParams then sends an empty value.
    if(dealType(preUsePass)){
      passroute01 = CommonUtility.getStrProperty(this,R.string.Comm_DT00601_RouteInfo,"RouteInfo","");
    }
    type_18kippu = preParamsMap.get("18kippu");
    type_jrpass = preParamsMap.get("jrpass");
    type_zipangu = preParamsMap.get("zipangu");

    // Components must exist before events are bound and before showResult uses webView,
    // webviewLayout and context.
    initComponents();

    bindInitEvents();

    // WEBVIEW表示
    showResult(preLang);
  }

  /**
   * コンポーネントの初期化
   */
  private void initComponents() {
    setHeaderTitle(R.string.dt00601_main_title);
    // context is read by dip2px in showResult and by the JavaScript callbacks, so it has to be set
    // before the first load.
    context = this;
    webviewLayout = (LinearLayout) findViewById(R.id.webviewLayout);

    sv = (ScrollView)findViewById(R.id.sv);

    webView = (WebView) findViewById(R.id.webview);
    // Wide viewport plus overview mode lets the page lay out at its own width and zoom out to fit
    // the screen.
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);

    // setMixedContentMode exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= 21) {
      WebSettings settings =webView.getSettings();
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // Cache and history are cleared on each init, so earlier result pages are not reused.
    webView.clearCache(true);
    webView.clearHistory();
    webView.getSettings().setJavaScriptEnabled(true);
    // Exposes this activity to page scripts as "android"; every @JavascriptInterface method here
    // can be called from the loaded page.
    webView.addJavascriptInterface(DT00601.this, "android");
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

  }

  /**
   * イベントの定義
   */
  private void bindInitEvents() {
    // The title decides isErrorPage: a title containing the search-error text marks the page, and
    // onPageFinished then skips saving history.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        if (CommonUtility.isNotEmpty(title) && title.contains("検索エラー")) {
          isErrorPage = true;
        } else {
          isErrorPage = false;
        }
        super.onReceivedTitle(view, title);
      }
    });

    webView.setWebViewClient(new WebViewClient() {

      @Override
      //ベーシック認証に下記メソッドを使う
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Answers every authentication challenge with the username and password fields, whatever
        // the host or realm.
        handler.proceed(username, password);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On a load failure the spinner is removed, the timer cancelled, and the view hidden with
        // message M0007 shown once; showError also keeps onPageFinished from revealing the view
        // again.
        super.onReceivedError(view, errorCode, description, failingUrl);

        // 指定要素がnullでない
        if (mBusyIndicator != null) {
          // プログレスバーを表示する場合の処理
          if (showProgressBar && !isFinishing()) {
            webviewLayout.removeView(mBusyIndicator);
            mBusyIndicator = null;
            showProgressBar = false;
          }
        }

        // タイマーを廃棄する
        if (timer != null) {
          timer.cancel();
          timer.purge();
        }

        // エラーメッセージを出力
        if (!showError) {
          webView.setVisibility(View.GONE);
          CommonUtility.showErrorMessage(DT00601.this, R.string.Message_M0007);
          showError = true;
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Adds a spinner only if none is showing; showResult may already have added one for this
        // load.
        if (mBusyIndicator == null) {
          mBusyIndicator = new ProgressBar(DT00601.this, null, android.R.attr.progressBarStyle);
          mBusyIndicator.setIndeterminate(true);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 300)
          );

          params.gravity = Gravity.CENTER;
          webviewLayout.addView(mBusyIndicator, params);
          webView.setVisibility(View.GONE);
          showProgressBar = true;
        }
        // 処理タイムアウトタイマー設置
        if (timer != null) {
          timer.cancel();
          timer.purge();
        }
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so it only sends a message and timeoutHandler
        // does the view work on the UI thread.
        TimerTask task = new TimerTask() {
          @Override
          public void run() {
            Message message = new Message();
            message.obj = "";
            timeoutHandler.sendMessage(message);
          }
        };
        // 20 * 1000 ms gives the page 20 seconds to finish before the timeout message is shown.
        timer.schedule(task, 20 * 1000);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        //webviewの高さ調整
        new Handler().postDelayed(new Runnable() {
          public void run() {
            webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
            sv.scrollTo(0,0);
          }
        }, 300);
        super.onPageFinished(view, url);

        // The WebView is shown only when no error was displayed for this load.
        if(!showError){
          webView.setVisibility(View.VISIBLE);
        }

        // 指定要素がnullでない
        if (mBusyIndicator != null) {
          // プログレスバーを表示する場合の処理
          if (showProgressBar && !isFinishing()) {
            webviewLayout.removeView(mBusyIndicator);
            mBusyIndicator = null;
            showProgressBar = false;
          }
        }

        // タイマーを廃棄する
        if (timer != null) {
          timer.cancel();
          timer.purge();
        }

        //エラーページじゃないの場合
        if (!isErrorPage) {
          //乗車区間保存
          saveEkiHistory();
          //検索履歴
          saveHistory();
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL containing "redirect" opens in an outside viewer through ACTION_VIEW; returning
        // true keeps it out of the WebView.
        if (url.contains("redirect")) {
          Uri uri = Uri.parse(url);
          Intent it = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(it);
          return true;
        } else {
          return super.shouldOverrideUrlLoading(view, url);
        }
      }

    });
  }

  /**
   * 検索実行
   *
   * @param lang
   */
  private void showResult(String lang) {
    Log.v(TAG, "invoke showResult()");
    // 指定要素がnullならば
    if (mBusyIndicator == null) {
      // プログレスバーを作成する場合の処理
      mBusyIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyle);
      mBusyIndicator.setIndeterminate(true);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 300)
      );
      params.gravity = Gravity.CENTER;
      webviewLayout.addView(mBusyIndicator, params);
      webView.setVisibility(View.GONE);
      showProgressBar = true;
    }

    // Built from the current pre* fields, so callers change those fields first and then call
    // showResult.
    String p = createApiParams();

    // ネットワーク利用出来ない場合
    if (!CommonUtility.isNetworkAvailable(this)) {
      webView.setVisibility(View.GONE);
      if (mBusyIndicator != null) {
        webviewLayout.removeView(mBusyIndicator);
        mBusyIndicator = null;
        showProgressBar = false;
      }
      CommonUtility.showErrorMessage(DT00601.this, R.string.Message_M0008);
      return;
    }
    Log.v(TAG, "[params]" + p.toString());
    // Reset so this load can report its own error once, through onReceivedError or the timeout.
    showError = false;
    //webView表示
    webView.loadUrl("https://jrhokkaidonorikae.com/hyperdia/digital2_sp/cgi/hyperdia2.cgi?" + p.toString());
    //利用履歴に保存
    String jyoshaParams = createSearchRouteResultParams(false);
    saveRiyoHistory(jyoshaParams);
  }

  /**
   * Copies the current conditions into a SearchResultParams and returns its string form; on/off
   * flags go through dealType, and max_route must be a numeric string because it is parsed with
   * Integer.parseInt.
   */
  private String createSearchRouteResultParams(boolean outItem){
    SearchResultParams searchResultParams = new SearchResultParams();
    searchResultParams.dep_node = preDepNode;
    searchResultParams.arv_node = preArvNode;
    searchResultParams.via_node01 = preViaNode01;
    searchResultParams.via_node02 = preViaNode02;
    searchResultParams.via_node03 = preViaNode03;
    searchResultParams.year = preYear;
    searchResultParams.month = preMonth;
    searchResultParams.day = preDay;
    // With outItem true, hour and minute keep whatever SearchResultParams starts with.
    if(!outItem){
      searchResultParams.hour = preHour;
      searchResultParams.minute = preMinute;
    }
    searchResultParams.search_type = preSearchType;
    searchResultParams.shinkansen = dealType(preShinkansen);
    searchResultParams.airplane = dealType(preAirplane);
    searchResultParams.shindai = dealType(preShindai);
    searchResultParams.express = dealType(preExpress);
    searchResultParams.bus = dealType(preBus);
    searchResultParams.nozomi = dealType(preNozomi);
    searchResultParams.jr = dealType(preJr);
    searchResultParams.privately = dealType(prePrivately);
    searchResultParams.sort = preSort;
    searchResultParams.transfer = preTransfer;
    searchResultParams.max_route = Integer.parseInt(preMaxRoute);
    searchResultParams.nearexpress = dealType(preNearexpress);
    searchResultParams.faretype = preFaretype;
    searchResultParams.use_pass = dealType(preUsePass);
    return searchResultParams.toString();
  }

  /**
   * Only the exact text "on" gives true; null, "off" or "ON" give false.
   */
  private boolean dealType(String checkedStr){
    return "on".equals(checkedStr) ? true : false;
  }

  /**
   * APIパラメータの作成
   *
   * @return APIパラメータ
   */
  public String createApiParams() {
    String p = "";

    // Any exception, such as from URLEncoder, skips the assignment to p and the method returns "".
    try {
      List<String> passes = new ArrayList<String>();
      // Empty via slots are compacted: with via01 empty, via02 "A" and via03 "B", the request
      // carries via_node01=A, via_node02=B and an empty via_node03.
      if (!TextUtils.isEmpty(preViaNode01)) {
        passes.add(preViaNode01);
      }

      if (!TextUtils.isEmpty(preViaNode02)) {
        passes.add(preViaNode02);
      }

      if (!TextUtils.isEmpty(preViaNode03)) {
        passes.add(preViaNode03);
      }

      StringBuilder params = new StringBuilder();
      params.append("search_target").append("=").append("route");
      params.append("&").append("dep_node").append("=").append(preDepNode);
      params.append("&").append("arv_node").append("=").append(preArvNode);
      //経由駅
      params.append("&").append("via_node01").append("=").append(passes.size() > 0 ? URLEncoder.encode(passes.get(0), "UTF-8") : "");
      params.append("&").append("via_node02").append("=").append(passes.size() > 1 ? URLEncoder.encode(passes.get(1), "UTF-8") : "");
      params.append("&").append("via_node03").append("=").append(passes.size() > 2 ? URLEncoder.encode(passes.get(2), "UTF-8") : "");

      // 日時・検索種別
      params.append("&").append("year").append("=").append(preYear);
      // %1$02d pads to two digits: month 3 becomes "03", minute 5 becomes "05".
      params.append("&").append("month").append("=").append(String.format("%1$02d", preMonth));
      params.append("&").append("day").append("=").append(String.format("%1$02d", preDay));
      params.append("&").append("hour").append("=").append(String.format("%1$02d", preHour));
      params.append("&").append("minute").append("=").append(String.format("%1$02d", preMinute));
      params.append("&").append("search_type").append("=").append(preSearchType);
      //検索条件
      params.append("&").append("search_way").append("=").append("time");
      //新幹線
      params.append("&").append("sprexprs").append("=").append(preShinkansen);
      //飛行機
      params.append("&").append("airplane").append("=").append(preAirplane);
      // The shindai flag is sent under two keys, and the express flag likewise goes out as exprs
      // and utrexprs.
      params.append("&").append("slputr").append("=").append(preShindai);
      params.append("&").append("slpexprs").append("=").append(preShindai);
      //有料特急
      params.append("&").append("exprs").append("=").append(preExpress);
      params.append("&").append("bus").append("=").append(preBus);
      params.append("&").append("utrexprs").append("=").append(preExpress);
      params.append("&").append("sprnozomi").append("=").append(preNozomi);
      //JR
      params.append("&").append("jr").append("=").append(preJr);
      //私鉄
      params.append("&").append("privately").append("=").append(prePrivately);
      //ソート条件
      params.append("&").append("sort").append("=").append(preSort);
      //乗換案内
      params.append("&").append("transfer").append("=").append(preTransfer);
      //最大経路検索
      params.append("&").append("max_route").append("=").append(preMaxRoute);
      // sum_target and faretype are sent as fixed values; the user's fare type travels separately
      // as init_faretype.
      params.append("&").append("sum_target").append("=").append("7");
      params.append("&").append("nearexpress").append("=").append(preNearexpress);
      //運賃表示種別
      params.append("&").append("faretype").append("=").append("2");

      params.append("&").append("init_faretype").append("=").append(preFaretype);
      //経路情報
      params.append("&").append("passroute01").append("=").append(TextUtils.isEmpty(passroute01) ? "" : passroute01);
      params.append("&").append("rn_label").append("=").append(TextUtils.isEmpty(preRnLabel) ? "" : preRnLabel);
      params.append("&").append("18kippu").append("=").append(type_18kippu);
      params.append("&").append("jrpass").append("=").append(type_jrpass);
      params.append("&").append("zipangu").append("=").append(type_zipangu);
      // Japanese sends an empty lang; any other code is sent as is and selects a different XSL
      // through getLangXsl.
      params.append("&").append("lang").append("=").append(getString(R.string.inbound_code_ja).equals(preLang)?"":preLang);
      params.append("&").append("xsl").append("=").append(getLangXsl(preLang));
      p = params.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return p;
  }

  /**
   * 言語に応じたXSLの取得
   */
  private String getLangXsl(String newLangCode) {
    // 日本語
    if (getString(R.string.inbound_code_ja).equals(newLangCode)) {
      return "";
    }
    return "hrsr";
  }

  /**
   * 駅名のonClickイベント
   *
   * @param ekiId 駅ID
   * @param sosaDate 時刻
   */
  @JavascriptInterface
  public void clickEkiName(String ekiId, String sosaDate) {
    Log.v(TAG, "invoke clickEkiName() by javascript");
    // 値をセットする
    Intent it = new Intent();
    it.setClass(this, DT00700.class);
    // Class.toString() gives "class " plus the full class name, which is not the plain "DT00601"
    // used in onClickBack.
    it.putExtra("previousGamenID", DT00601.class.toString());
    it.putExtra("params", "gamenid=DT00700&ekiid=" + ekiId + "&time=" + sosaDate);
    startActivity(it);
  }

  /**
   * 列車名のonClickイベント
   *
   * @param trainId   列車ID
   * @param date      日
   * @param ekiId     駅ID
   * @param destEkiId 到着駅ID
   */
  @JavascriptInterface
  public void clickTrainName(String trainId, String date, String ekiId, String destEkiId) {
    Log.v(TAG, "invoke clickTrain() by javascript");
    StringBuilder sb = new StringBuilder();
    sb.append("gamenid").append("=").append("DT00800");
    sb.append("&").append("date").append("=").append(date);
    sb.append("&").append("trainid").append("=").append(trainId);
    sb.append("&").append("ekiid").append("=").append(ekiId);
    sb.append("&").append("dest_ekiid").append("=").append(destEkiId);
    Log.v(TAG, "[params]" + sb.toString());
    Intent it = new Intent();
    it.setClass(this, DT00800.class);
    it.putExtra("params", sb.toString());
    startActivity(it);
  }

  /**
   * 時刻表のonClickイベント(線区選択ダイアログ表示)
   *
   * @param senkuIds 線区IDと線区名の一覧
   */
  @JavascriptInterface
  public void clickTimetable(String senkuIds, final String trainid, final String ekiid, final String date, final String destEkiid) {
    Log.v(TAG, "invoke clickTimetable() by javascript");

    final String[] senkuidArr = senkuIds.split("，");

    // Uses the context field set in initComponents, so initComponents must have run first.
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    dialog.setContentView(R.layout.dt00601_dialog);
    // Not cancelable: only a row tap or the close button dismisses it.
    dialog.setCancelable(false);

    ListView lv = (ListView) dialog.findViewById(R.id.lv);
    lv.setAdapter(new SenkuAdapter(this, senkuidArr));
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("gamenid").append("=").append("DT00900");
        sb.append("&").append("senkuid").append("=").append(senkuidArr[pos * 2]);
        sb.append("&").append("date").append("=").append(date);
        sb.append("&").append("trainid").append("=").append(trainid);
        sb.append("&").append("ekiid").append("=").append(ekiid);
        sb.append("&").append("dest_ekiid").append("=").append(destEkiid);
        Log.v(TAG, "[params]" + sb.toString());
        Intent it = new Intent();
        it.setClass(DT00601.this, DT00900.class);
        it.putExtra("params", sb.toString());
        startActivity(it);
        dialog.dismiss();
      }
    });

    TextView btnClose = (TextView) dialog.findViewById(R.id.btnClose);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.show();

    // The width is set after show(), at four fifths of the visible frame: 1080 px wide gives 864
    // px.
    Rect displayRectangle = new Rect();
    Window window = this.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    layoutParams.width = displayRectangle.width() * 4 / 5;
    dialog.getWindow().setAttributes(layoutParams);
  }

  @JavascriptInterface
  public void clickJumpTo(int top, float zoo) {
    Log.v(TAG, "invoke clickJumpTo() by javascript");
    Log.v(TAG, "[top]" + top);

    runOnUiThread(new Runnable() {
      public void run() {
        sv.scrollTo(0,(int) Math.ceil(top*zoo));
        Log.v(TAG,webView.getHeight()+"-"+webView.getWidth());
      }
    });

  }

  /**
   * 言語を選択時のonClickイベント
   *
   * @param selectedLang 選択した言語
   */
  @JavascriptInterface
  public void clickLanguage(String selectedLang) {
    Log.v(TAG, "invoke clickLanguage() by javascript");
    // preLang is changed on the bridge thread, and the reload then runs on the UI thread.
    preLang = selectedLang;
    // 検索実行
    runOnUiThread(new Runnable() {
      public void run() {
        showResult(preLang);
      }
    });
  }

  /**
   * 再度検索するイベント
   */
  @JavascriptInterface
  public void clickResearch() {
    Log.v(TAG, "invoke clickResearch() by javascript");
    runOnUiThread(new Runnable() {
      public void run() {
        // Scrolls so the view with id ll sits at the top of the scroll view.
        View v = findViewById(R.id.ll);
        sv.scrollTo(0,v.getTop());
      }
    });
  }

  /**
   * 乗車履歴に保存
   */
  private void saveEkiHistory() {
    String strDep = preDepNode;
    String strArv = preArvNode;
    String strPass01 = preViaNode01;
    String strPass02 = preViaNode02;
    String strPass03 = preViaNode03;

    List<String[]> lst = new ArrayList<String[]>();
    if (CommonUtility.isNotEmpty(strArv)) {
      lst.add(new String[] {strArv});
    }

    if (CommonUtility.isNotEmpty(strPass03)) {
      lst.add(new String[] {strPass03});
    }

    if (CommonUtility.isNotEmpty(strPass02)) {
      lst.add(new String[] {strPass02});
    }

    if (CommonUtility.isNotEmpty(strPass01)) {
      lst.add(new String[] {strPass01});
    }

    if (CommonUtility.isNotEmpty(strDep)) {
      lst.add(new String[] {strDep});
    }

    List<String[]> existedLst = CommonUtility.readFileLst(this, R.string.Comm_EKI_History_File);
    //同じ駅
    for (int i = 0; i < lst.size() - 1; i++) {
      String sn = lst.get(i)[0];
      for (int j = i + 1; j < lst.size(); j++) {
        String sn2 = lst.get(j)[0];

        if (sn2.equals(sn))
        {
          lst.remove(i);
          i--;
          break;
        }
      }
    }

    //既存履歴から重複する駅を除く
    for (int i = 0; i < existedLst.size(); i++) {
      String sn = existedLst.get(i)[0];
      for (int j = 0; j < lst.size(); j++) {
        String sn2 = lst.get(j)[0];

        if (sn2.equals(sn))
        {
          existedLst.remove(i);
          i--;
          break;
        }
      }
    }

    //最大10件まで保存
    int saveCount = 0;
    if ((existedLst.size() + lst.size()) <= 10) {
      saveCount = existedLst.size();
    } else {
      saveCount = 10 - lst.size();
    }

    for (int i = 0; i < saveCount; i++) {
      lst.add(existedLst.get(i));
    }

    // ファイル保存
    CommonUtility.writeFile(this, R.string.Comm_EKI_History_File, lst, MODE_PRIVATE);
  }

  /**
   * JavaSciptからコールされる高さの調整を行う
   *
   * @param height
   */
  @JavascriptInterface
  public void resize(final float height, float ratio) {
    runOnUiThread(new Runnable() {
      public void run() {
        //リサイズ
        webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
      }
    });
  }

  /**
   * Maps preSearchType to a label: departure, arrival and firsttrain get their own strings, and
   * any other value, including null, gets the end label.
   */
  private String dealSearchType(String type){
    return "departure".equals(preSearchType)?getString(R.string.dt00600_rbDeparture_txt):
            "arrival".equals(preSearchType)?getString(R.string.dt00600_rbArrive_txt):
                    "firsttrain".equals(preSearchType)?getString(R.string.dt00600_rbBegin_txt):getString(R.string.dt00600_rbEnd_txt);
  }

  /**
   * 検索履歴に保存
   *
   */
  private void saveHistory() {

    SearchResultParams searchResultParams = new SearchResultParams();
    searchResultParams.dep_node = preDepNode;
    searchResultParams.arv_node = preArvNode;
    searchResultParams.via_node01 = preViaNode01;
    searchResultParams.via_node02 = preViaNode02;
    searchResultParams.via_node03 = preViaNode03;
    searchResultParams.year = preYear;
    searchResultParams.month = preMonth;
    searchResultParams.day = preDay;
    searchResultParams.hour = preHour;
    searchResultParams.minute = preMinute;
    searchResultParams.search_type = preSearchType;
    searchResultParams.shinkansen = dealType(preShinkansen);
    searchResultParams.airplane = dealType(preAirplane);
    searchResultParams.shindai = dealType(preShindai);
    searchResultParams.express = dealType(preExpress);
    searchResultParams.bus = dealType(preBus);
    searchResultParams.nozomi = dealType(preNozomi);
    searchResultParams.jr = dealType(preJr);
    searchResultParams.privately = dealType(prePrivately);
    searchResultParams.sort = preSort;
    searchResultParams.transfer = preTransfer;
    searchResultParams.max_route = Integer.parseInt(preMaxRoute);
    searchResultParams.nearexpress = dealType(preNearexpress);
    searchResultParams.faretype = preFaretype;
    searchResultParams.use_pass = dealType(preUsePass);
    searchResultParams.kippu18 = dealType(type_18kippu);
    searchResultParams.jrpass = dealType(type_jrpass);
    searchResultParams.zipangu = dealType(type_zipangu);

    // lang is added after the object's string form, so a reopened entry restores the language.
    String strParams = searchResultParams.toString() + "&" + "lang" + "=" + preLang;
    Log.v("[params]", strParams);

    // Four columns: a label made of hint, departure～arrival＞date and search type, this class's
    // simple name, the parameters and the current time, written in append mode with 20 passed as
    // the last argument.
    CommonUtility.writeFile(this, R.string.Comm_DT00601_History_File, new String[] {
            getString(R.string.dt00601_bookmarkHint) + searchResultParams.dep_node + "～" + searchResultParams.arv_node + "＞" +
                    searchResultParams.getDateStr() + " " + dealSearchType(preSearchType), DT00601.class.getSimpleName(),
            strParams, CommonUtility.getCurrentFormatDate()
    }, Context.MODE_APPEND, 20);
    // 「検索条件」にも保存
    // （DT00605で設定を使わない時は保存しない）
    if (getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File), MODE_PRIVATE).getAll().isEmpty()) {
      return;
    }

    // Flags are stored as "on"/"off" through getBooleanString, sort, transfer and faretype as
    // stored, and max_route as a decimal string.
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shinkansen", getBooleanString(searchResultParams.shinkansen));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "express", getBooleanString(searchResultParams.express));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nozomi", getBooleanString(searchResultParams.nozomi));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shindai", getBooleanString(searchResultParams.shindai));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "airplane", getBooleanString(searchResultParams.airplane));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "jr", getBooleanString(searchResultParams.jr));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "privately", getBooleanString(searchResultParams.privately));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "sort", searchResultParams.sort);
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "transfer", searchResultParams.transfer);
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "max_route", searchResultParams.max_route + "");
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nearexpress", getBooleanString(searchResultParams.nearexpress));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "faretype", searchResultParams.faretype);
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "bus", getBooleanString(searchResultParams.bus));
    CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "ship", getBooleanString(searchResultParams.ship));
  }

  /**
   * ブックマーク保存
   *
   * @param isMyRoute マイルート登録か
   */
  private void dealBookmark(boolean isMyRoute) {
    SearchResultParams searchResultParams = new SearchResultParams();
    searchResultParams.dep_node = preDepNode;
    searchResultParams.arv_node = preArvNode;
    searchResultParams.via_node01 = preViaNode01;
    searchResultParams.via_node02 = preViaNode02;
    searchResultParams.via_node03 = preViaNode03;
    searchResultParams.setDate(null);
    searchResultParams.search_type = "departure";
    searchResultParams.shinkansen = dealType(preShinkansen);
    searchResultParams.airplane = dealType(preAirplane);
    searchResultParams.shindai = dealType(preShindai);
    searchResultParams.express = dealType(preExpress);
    searchResultParams.bus = dealType(preBus);
    searchResultParams.nozomi = dealType(preNozomi);
    searchResultParams.jr = dealType(preJr);
    searchResultParams.privately = dealType(prePrivately);
    searchResultParams.sort = preSort;
    searchResultParams.transfer = preTransfer;
    searchResultParams.max_route = Integer.parseInt(preMaxRoute);
    searchResultParams.nearexpress = dealType(preNearexpress);
    searchResultParams.faretype = preFaretype;
    searchResultParams.kippu18 = dealType(type_18kippu);
    searchResultParams.jrpass = dealType(type_jrpass);
    searchResultParams.zipangu = dealType(type_zipangu);
    searchResultParams.use_pass = dealType(preUsePass);

    String strParams = searchResultParams.toString() + "&" + "lang" + "=" + preLang;
    Bookmark bookmark = new Bookmark("DT00601");
    bookmark.setBrief(getString(R.string.dt00601_bookmarkHint) + searchResultParams.dep_node + "～" + searchResultParams.arv_node);
    bookmark.setInfo(strParams);
    CommonUtility.saveBookmark2(this,
            getString(R.string.dt00601_bookmarkHint) + searchResultParams.dep_node + "～" + searchResultParams.arv_node,
            bookmark, new BookmarkSaveListener() {
              @Override
              public void onBookmarkSave() {
              }
            }, isMyRoute);
  }

  /**
   * JSE00100のCSV解析
   */
  public JSE00100DTO analyzeJSE00100Csv(String csvData) {
    // 「\n」で分割する
    String[] csvDataStr = csvData.split("\n");

    // エラー情報を取得する
    ErrorJoho errorJoho = new ErrorJoho(csvDataStr[1]);

    JSE00100DTO jse00100DTO = new JSE00100DTO();
    jse00100DTO.errorJoho = errorJoho;

    // 失敗の場合
    if (!"0".equals(errorJoho.getErrCode())) {
      CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
      // 戻り
      return jse00100DTO;
    }

    // 駅一覧
    int count = Integer.valueOf(csvDataStr[2]);
    jse00100DTO.count = count;
    jse00100DTO.eki = new String[count];
    for (int i = 0; i < count; i++) {
      String[] trainNumbers = csvDataStr[i + 3].split(",", -1);
      jse00100DTO.eki[i] = trainNumbers[1];
    }

    return jse00100DTO;

  }

  @Override
  protected void onTravelGPSClick() {
  }

  @JavascriptInterface
  public void research(){
    if(isTaskRoot() || isBookMark){
      Intent intent = new Intent(this,DT00600.class);
      intent.putExtra("params",params);
      startActivity(intent);
    }else{
      onClickBack();
    }
  }

  @JavascriptInterface
  public void changeDate() {
    runOnUiThread(new Runnable() {
      public void run() {
        //日付修正
        SearchResultParams searchResultParams = new SearchResultParams();
        searchResultParams.year = preYear;
        searchResultParams.month = preMonth;
        searchResultParams.day = preDay;
        searchResultParams.hour = preHour;
        searchResultParams.minute = preMinute;

        final DT00604F dialog = DT00604F.newInstance(searchResultParams.toString(), "700");
        dialog.show(getFragmentManager(), "");
        dialog.setClickListener(new DT00604F.ClickListener() {
          @Override
          public void rightClick(Calendar calendar, int hour, int minute, String gtfs_id) {
            preYear = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so 1 is added to keep preMonth in the 1–12 form used
            // everywhere else.
            preMonth = calendar.get(Calendar.MONTH) + 1;
            preDay = calendar.get(Calendar.DATE);
            preHour = hour;
            preMinute = minute;
            showResult(preLang);
            dialog.dismiss();
          }

          @Override
          public void leftClick(Calendar calendar, int hour, int minute, String gtfs_id) {

          }
        });

      }
    });
  }

  @JavascriptInterface
  public void registPassRoute(final String str){
    AlertDialog.Builder builder = new AlertDialog.Builder(DT00601.this,R.style.dialogDefault);
    builder.setMessage(getString(R.string.M_M0080));
    builder.setPositiveButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        CommonUtility.setStrProperty(DT00601.this,R.string.Comm_DT00601_RouteInfo,"RouteInfo",str);
        dialog.dismiss();
        AlertDialog.Builder successBuilder = new AlertDialog.Builder(DT00601.this,R.style.dialogDefault);
        successBuilder.setMessage(getString(R.string.M_M0081));
        successBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        successBuilder.create().show();
      }
    });
    builder.create().show();
  }

  @JavascriptInterface
  public void registMyRoute(){
    dealBookmark(true);
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  protected void onDestroy() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }
    super.onDestroy();
  }

  @JavascriptInterface
  public void changeLanguage() {
    if(langCodeList == null){
      if(inboundFlg){
        langCodeList = new String[]{getString(R.string.inbound_code_ja),getString(R.string.inbound_code_en),
                getString(R.string.inbound_code_ch1),getString(R.string.inbound_code_ch2),getString(R.string.inbound_code_kr)};
      }else{
        langCodeList = new String[]{getString(R.string.inbound_code_ja),getString(R.string.inbound_code_en)};
      }
    }

    //言語選択ダイアログ
    selectLanguageDialog = new PopupList(DT00601.this, R.style.dialog);
    selectLanguageDialog.setTitle(getString(R.string.select_language));
    String[] itemList = new String[langCodeList.length];
    for(int i=0;i<langCodeList.length;i++){
      itemList[i] = getLangName(langCodeList[i]);
    }

    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_language_item, itemList) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getView(position, convertView, parent);
        return text;
      }
    };
    selectLanguageDialog.setListAdapter(adapter);
    selectLanguageDialog.show();
    AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                              long arg3) {
        selectLanguageDialog.dismiss();
        if(preLang.equals(langCodeList[position])){
          return;
        }
        preLang = langCodeList[position];
        showResult(preLang);
      }
    };
    selectLanguageDialog.setListItemClickListener(onItemListener);
  }
  /**
   * Maps a code to its display name, falling back to the Japanese name for an unknown code or
   * null.
   */
  private String getLangName(String langCode){
    if(getString(R.string.inbound_code_ja).equals(langCode)){
      return getString(R.string.inbound_lang_ja);
    }else if(getString(R.string.inbound_code_en).equals(langCode)){
      return getString(R.string.inbound_lang_en);
    }else if(getString(R.string.inbound_code_ch1).equals(langCode)){
      return getString(R.string.inbound_lang_ch1);
    }else if(getString(R.string.inbound_code_ch2).equals(langCode)){
      return getString(R.string.inbound_lang_ch2);
    }else if(getString(R.string.inbound_code_kr).equals(langCode)){
      return getString(R.string.inbound_lang_kr);
    }
    return getString(R.string.inbound_lang_ja);
  }

  /**
   * 文字列リスト用のアダプタ
   */
  class ActvAdapter extends ArrayAdapter<String>{
    public String[] datas = null;
    public ActvAdapter(Context context, int resource,
                       int textViewResourceId, String[] objects) {
      super(context,resource,textViewResourceId,objects);
      datas = objects;
    }
    @Override
    public int getCount() {
      return datas == null ? 0 : datas.length;
    }
    public void setData(String[] newDatas){
      this.datas = newDatas;
      notifyDataSetChanged();
    }
    @Override
    public String getItem(int position) {
      return datas[position];
    }
  }

  //矢印ボタン表示可否のチェック
  @JavascriptInterface
  public void checkDisplayArrowButton(){
    //課金残り日数
    int kakinRemainDays = Integer
            .parseInt(CommonUtility.getStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    context.getString(R.string.dt02500_kakin_remain_Days)));
    //無料会員期間か確認
    String freeStartDate = CommonUtility.getStrProperty(context,
            R.string.Comm_DT00100_Setting_File,
            context.getString(R.string.Comm_DT00100_freeStart));
    String freeEndDate = CommonUtility.getStrProperty(context,
            R.string.Comm_DT00100_Setting_File,
            context.getString(R.string.Comm_DT00100_freeEnd));
    // 現在日時取得
    long systemDate = Long.parseLong(CommonUtility
            .getCurrentFormatDateYMDHM());
    // 無料会員期間の場合
    boolean isFree = (CommonUtility.isNotEmpty(freeStartDate)
            && Long.parseLong(freeStartDate) <= systemDate &&
            systemDate <= Long.parseLong(freeEndDate)) ? true : false;
    if(kakinRemainDays<0&&!isFree){
      // loadUrl is posted through the WebView so it runs on the UI thread, not the bridge thread.
      webView.post(new Runnable() {
        @Override
        public void run() {
          webView.loadUrl("javascript:checkSupportShareApp()");
        }
      });
    }else{
      webView.post(new Runnable() {
        @Override
        public void run() {
          webView.loadUrl("javascript:displayArrowButton()");
        }
      });
    }

  }

  //ルート情報から1分後ろのルート検索
  @JavascriptInterface
  public  void callClickAfterButton(String date){
    int[] dataList = CommonUtility.parseDateString(date,
            "yyyyMMddHHmm");
    // The parsed month is 1-based and GregorianCalendar expects 0-based, hence the -1 here and the
    // +1 when reading it back.
    Calendar nextSearchCalendar = new GregorianCalendar(
            dataList[0], dataList[1] - 1, dataList[2], dataList[3],
            dataList[4]);
    nextSearchCalendar.add(Calendar.MINUTE, 1);

    preYear = nextSearchCalendar.get(Calendar.YEAR);
    preMonth = nextSearchCalendar.get(Calendar.MONTH) + 1;
    preDay = nextSearchCalendar.get(Calendar.DATE);
    preHour = nextSearchCalendar.get(Calendar.HOUR_OF_DAY);
    preMinute = nextSearchCalendar.get(Calendar.MINUTE);
    preSearchType = "departure";
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showResult(preLang);
      }
    });

  }

  //ルート情報から1分前のルート検索
  @JavascriptInterface
  public void callClickBeforeButton(String date){
    int[] dataList = CommonUtility.parseDateString(date,
            "yyyyMMddHHmm");
    Calendar previousSearchCalendar = new GregorianCalendar(
            dataList[0], dataList[1] - 1, dataList[2], dataList[3],
            dataList[4]);
    previousSearchCalendar.add(Calendar.MINUTE, -1);
    preYear = previousSearchCalendar.get(Calendar.YEAR);
    preMonth = previousSearchCalendar.get(Calendar.MONTH) + 1;
    preDay = previousSearchCalendar.get(Calendar.DATE);
    preHour = previousSearchCalendar.get(Calendar.HOUR_OF_DAY);
    preMinute = previousSearchCalendar.get(Calendar.MINUTE);
    preSearchType = "arrival";
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showResult(preLang);
      }
    });

  }

  //主画面がロードした後に、シェアボタンを表示する
  @JavascriptInterface
  public void displayShareButton(){
    webView.post(new Runnable() {
      @Override
      public void run() {
        //シェアボタン表示
        webView.loadUrl("javascript:displayServiceButton('clipboard');displayServiceButton('mail');displayServiceButton('line');displayServiceButton('twitter');displayShareButton();");
      }
    });
    webView.post(new Runnable() {
      @Override
      public void run() {
        //線区idの取得
        webView.loadUrl("javascript:sumSenkuId();");
      }
    });
    webView.post(new Runnable() {
      @Override
      public void run() {
        //運行情報の確認
        webView.loadUrl("javascript:checkDiaInfo();");
      }
    });
  }

  //デコードした文字列をクリップボードにコピー
  @JavascriptInterface
  public void copyTextToClipboard(String url) {
    String urlStr = null;
    try {
      urlStr = URLDecoder.decode(url,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return;
    }
    CommonUtility.copyClipboard(context, urlStr);
    CommonUtility.showErrorMessage(context, R.string.Message_M0078);
  }

  @JavascriptInterface
  public void shareRouteInfoToExternalApp(String url,String urlParam){
    String scheme = Uri.parse(url).getScheme();
    String packageName = getPackageName(scheme);
    if(!"".equals(packageName)){
      boolean isInstall = CommonUtility.isInstallApp(context,packageName);
      if(!isInstall){
        //アプリがインストールされていない場合メッセージを表示する
        CommonUtility.showErrorMessage(context, R.string.Message_M0079);
        return ;
      }
    }
    Uri uri = Uri.parse(url + urlParam);
    startActivity(new Intent(Intent.ACTION_VIEW,uri));
  }

  /**
   * Returns "" for any scheme other than line or twitter, which skips the install check.
   */
  private String getPackageName(String scheme){
    String packageName = "";
    if("line".equals(scheme)){
      packageName = getString(R.string.dt00601_packageName_LINE);
    }else if("twitter".equals(scheme)){
      packageName = getString(R.string.dt00601_packageName_Twitter);
    }
    return packageName;
  }

  @JavascriptInterface
  public void getPopupMessage(String senkuId){
    String params = "target=JSE00906&senkuid="+senkuId;
    CommonUtility.loadCsv(params, new CommonUtility.Callback() {
      @Override
      public void invoke(String result) {
        String[] csvDataArray = result.split("\n");
        if(csvDataArray.length < 3){
          return ;
        }
        if(Integer.parseInt(csvDataArray[1].split(",")[0])!=0){
          return ;
        }
        String msg = csvDataArray[2].split(",")[0].replace("%0a","\n");
        CommonUtility.showErrorMessage(DT00601.this,msg);
      }
    });
  }

  @JavascriptInterface
  public void clickUnkoJoho(String belogname){
    Intent it = new Intent();
    it.setClass(this, DT01100.class);
    it.putExtra("rn_label", belogname);
    it.putExtra("menu", "form_DT00601");
    startActivityForResult(it, 1);
  }

  @Override
  protected void onActivityResult(int request, int result, Intent it) {
    super.onActivityResult(request, result, it);
    if (result == RESULT_OK) {
      if (request == REQUEST_PASS_ROUTE) {
        // 利用者情報
        preRnLabel = it.getStringExtra("rn_label");
        showResult(preLang);
      }
    }
  }

  /**
   * タイムアウトハンドラ
   */
  Handler timeoutHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (showError) {
        return;
      }
      showError = true;
      //エラーメッセージを出力
      webView.setVisibility(View.GONE);
      CommonUtility.showErrorMessage(DT00601.this, getString(R.string.Message_M0007));
      if (mBusyIndicator != null) {
        // プログレスバーを表示する場合の処理
        if (showProgressBar) {
          if (!isFinishing()) {
            webviewLayout.removeView(mBusyIndicator);
            mBusyIndicator = null;
            showProgressBar = false;
          }
        }
      }
    }
  };

  /**
   * Inverse of dealType for storage: true becomes "on", false "off".
   */
  private String getBooleanString(boolean flag){

    return flag?"on":"off";
  }

  /**
   * Shows line names from a flat id/name array: row n reads the name at index 2n+1, and
   * clickTimetable takes the id at 2n.
   */
  class SenkuAdapter extends BaseAdapter {

    private Context context;

    private String[] data;

    public SenkuAdapter(Context context, String[] data) {
      this.context = context;
      this.data = data;
    }

    @Override
    public int getCount() {
      // Integer division ignores an odd trailing entry: 5 entries give 2 rows.
      return data.length / 2;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = convertView;

      // Inflate
      LayoutInflater inflater = LayoutInflater.from(context);
      // A fresh row view is inflated on each call; convertView is not reused.
      view = inflater.inflate(R.layout.simple_list_item, null);

      // Set Text for TextView
      TextView textView = (TextView) view;
      textView.setText(data[position * 2 + 1]);

      return view;
    }

  }

}
