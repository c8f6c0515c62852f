/*
 * Shows the station guide screen: the station name and kana, one row of direction buttons per line
 * through the station, a walk-transfer station list, and a WebView with the station's departure
 * timetable. On start the station id from the intent's "params" is requested as a CSV via
 * CommonUtility.loadCsv. callback700 parses the CSV with analyzeJSE00700, builds the line rows,
 * then calls updateAnnai, which loads the timetable page for the station's node name, the
 * departure time and the count chosen in the spinner. preTime (yyyyMMddHHmm) and nowTimeStr (the
 * label on the time button) are the departure time that the time button, the 5-minutes-later
 * button, the picker dialog and the JavaScript bridge all read and rewrite. lockFlg stops double
 * navigation and is cleared in onResume. progressDialog, showProgressBar, showError and timer tie
 * each page load to at most one error report.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.DT00700CalendarAdapter;
import jp.co.zallador.digitaljrtimetablesp.common.Constants;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00700DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HyperEkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.entity.VetricalRouteJoho700;
import jp.co.zallador.digitaljrtimetablesp.entity.WalkEki;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DateWidgetDayCell;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 駅案内一覧画面
 */
public class DT00700 extends BaseActivity {
    /**
     * Extra key and value put on the DT01100 intent in clickTypeName, so that screen can tell it
     * was opened from here.
     */
    private static String KEY_MENU = "menu" ;
    private static String FROM_DT00700 = "form_DT00700" ;
    public static final String TAG = "jp.co.zallador.digitaljrtimetablesp.activity.DT00700";

    /**
     * Credentials passed to HttpAuthHandler.proceed when the WebView gets an HTTP auth challenge
     * in bindWebViewEvents.
     */
    private String password ;
    private String username ;
    /**
     * Set to true when a walk station is picked in DT00700Adapter, and back to false when
     * updateAnnai parses a 12-character preTime.
     */
    private boolean walkRequestFlg;
    /**
     * lockFlg ： ２重クリックさせないため
     */
    private boolean lockFlg ;
    /**
     * displayMetrics : 画面の大きさ情報を格納するため
     */
    private DisplayMetrics displayMetrics;
    /**
     * windowW : 画面の大きさ取得
     */
    private int windowW;
    /**
     * preEkiId : 前画面からの駅idを格納する
     */
    private int preEkiId ;
    /**
     * preTrainNum : 前画面から号車数を格納する
     */
    private String preTrainNum ;
    /**
     * preParamsMap : 前画面からのパラメータを格納
     */
    private Map<String,String> preParamsMap ;
    /**
     * preTime : 出発時刻情報（yyyyMMddHHmm）
     */
    private String preTime ;
    /**
     * 現在時刻
     */
    private String nowTimeStr ;
    /**
     * MyDialog : ホップ駅歩行リストダイアログを実現するカスタムのダイアログ
     */
    private MyDialog window;

    /**
     * WebViewを扱う
     */
    private WebView webView;
    /**
     * WebViewのLayout
     */
    private LinearLayout webviewLayout ;

    /**
     * ２重押下判断のため
     */
    private PopupProcessBar progressDialog;
    /**
     * True only while progressDialog is on screen. Every dismiss path checks it together with
     * !isFinishing() and then nulls progressDialog, so the next request builds a new dialog
     * instead of reusing a dismissed one.
     */
    private boolean showProgressBar = false;

    /**
     * Parsed station data from the last successful callback700. It stays null until then, so
     * onClickBookmark and onPause return early, and the listeners that read it are only bound in
     * bindOtherEvents once it is set.
     */
    private JSE00700DTO jse00700dto ;
    /**
     * Filled by callback001 only when the CSV has no error; callback001 first resets it to null,
     * so a failed reload leaves no stale data.
     */
    private JSEC0001DTO jsec0001dto ;
    /**
     * One-shot timer that reports a timeout 20 seconds after a page starts loading; each new page
     * start cancels the previous one.
     */
    private Timer timer ;
    /**
     * Departure time as "hour/minute", split on "/" by updateAnnaipop. updateAnnai pads the minute
     * (9:05 gives "9/05"), the picker does not (gives "9/5"); both parse back to 9 and 5.
     */
    private String calTime;
    /**
     * Month shown by the calendar while paging with the previous and next buttons, kept apart from
     * calYear and calMonth, which hold the selected date.
     */
    private Integer calYeartemp ;
    private Integer calMonthtemp ;

    /**
     * タイトルテキストビュー
     */
    private TextView tvTitleTop;
    /**
     * 駅案内テキストビュー
     */
    private TextView tvEkiName;
    /**
     * 駅案内
     */
    private TextView tvEkiNameKana;

    /**
     * 出発日時ボタン
     */
    private Button tvDepTimeAnnai;
    private Button btnRouteMap;
    private Button btnCurrentTime;
    private Button btnbtnFiveMinLater;
    private Button imaBtnWalk;
    private PopupWindow mPopTime;
    private LinearLayout linear11 ;
    private LinearLayout linear22 ;
    private LinearLayout rlContainer ;
    private List<WalkEki> wEkiList = new ArrayList<WalkEki>();
    private boolean showError = false ;
    /**
     * Selected departure date, written by updateAnnai, by the picker's rightClick and by calendar
     * cell clicks; month is 1-based.
     */
    private Integer calYear;
    private Integer calMonth;
    private Integer calDay;
    /**
     * 膨張された駅案内＆ホップ駅一覧を格納する
     */
    private LinearLayout layoutLines;
    private Context context ;
    private int yearNow ;
    private ProgressBar mBusyIndicator;
    /**
     * The calendar adapter reads these four lists by index: entry i of runningLst, modifyLst and
     * calHolidayList belongs to the month in entry i of calendarLst.
     */
    private List<Map<String, String>> calendarLst = new ArrayList<Map<String, String>>();
    private List<List<String>> runningLst = new ArrayList<List<String>>();
    private List<List<String>> modifyLst = new ArrayList<List<String>>();
    private List<List<String>> calHolidayList = new ArrayList<List<String>>();
    /**
     * editbit and editYearMonth are parallel: editbit[n] holds one digit per day for the month
     * named "year/month" in editYearMonth[n].
     */
    private List<String> editbit = new ArrayList<String>(); //月間カレンダー配置用稼働日ﾋﾞｯﾄﾘｽﾄ
    private List<String> editYearMonth = new ArrayList<String>(); //月間カレンダー配置用年月リスト
    private Spinner trainnums ;
    private GridView calender;
    private DateWidgetDayCell selectcell;
    private Button btn_preMonth;//前月へ
    private Button btn_nextMonth;//次月へ
    private TextView top_Date;//年月


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the layout id to BaseActivity's two-argument onCreate, which sets it as the
        // content view.
        super.onCreate(savedInstanceState, R.layout.dt00700);
        init();
    }

    /**
     * 変数初期化処理及び各ボタンのEvent設定、JS利用設定等々を実行
     * button, editText, webViewなどのListerを追加する
     */
    private void init() {
        super.checkValid();
        // The extra is a "key=value&key=value" string. ekiid may carry extra parts after a '|',
        // and only the part before the first '|' is used: "1234|x" gives 1234. When ekiid is
        // absent, preEkiId stays 0.
        String params = getIntent().getStringExtra("params");
        if (CommonUtility.isNotEmpty(params)) {
            preParamsMap = CommonUtility.getParamtersMap(params) ;
            String ekiStr = preParamsMap.get("ekiid") ;
            if (!CommonUtility.isEmpty(ekiStr)) {
                preEkiId = Integer.parseInt(ekiStr.split("\\|")[0]);
            }
            preTrainNum = preParamsMap.get("trainnum");
            preTime = preParamsMap.get("time");
            Log.v("[preParams : preEkiId]", "" +preEkiId);

        }
        // Kept so the walk-button listener can hand an Activity context to MyDialog.
        context = this;
        // Views are looked up before the network check, so the header and hidden containers exist
        // even when the screen stops here. When offline, no station request is sent and no usage
        // history is written.
        initComponents() ;
        if (!CommonUtility.isNetworkAvailable(this)) {
            CommonUtility.showErrorMessage(this, R.string.Message_M0008);
            return;
        }
        bindInitEvents() ;
        bindWebViewEvents() ;
    }

    /**
     * Appends one usage record "gamenid=DT00700&ekiid=…&time=…&os_type=4", plus the current
     * formatted date, to the usage-history file in append mode. It is called on first load and
     * again whenever a walk station is chosen.
     */
    private void saveRiyoHistory(String ekiIdStr){
        StringBuilder str = new StringBuilder();
        str.append("gamenid") ;
        str.append("=") ;
        str.append("DT00700") ;
        str.append("&") ;
        str.append("ekiid") ;
        str.append("=") ;
        str.append(ekiIdStr) ;
        str.append("&") ;
        str.append("time") ;
        str.append("=") ;
        str.append(preTime) ;
        str.append("&") ;
        str.append("os_type") ;
        str.append("=") ;
        str.append("4") ;
        Log.v("DT00700RIYO",str.toString());
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[] { str.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);

    }
    /**
     * 画面要素の初期化を行う。
     */
    private void initComponents() {
        setHeaderTitle(R.string.dt00700_title) ;
        setActiveHeaderMenu(true, false, true, false, true) ;
        tvTitleTop = (TextView) findViewById(R.id.head_title);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels; MyDialog sizes its list to three quarters of it.
        windowW = displayMetrics.widthPixels;
        btnRouteMap = (Button)findViewById(R.id.dt00700_btnRouteMap);
        btnCurrentTime = (Button) findViewById(R.id.dt00700_btnCurrentTime);
        btnbtnFiveMinLater = (Button) findViewById(R.id.dt00700_btnFiveMinLater);
        imaBtnWalk = (Button) findViewById(R.id.dt00700_ImaBtnWalk);
        tvEkiName = (TextView) findViewById(R.id.dt00700_tvEkiName);
        tvEkiNameKana = (TextView) findViewById(R.id.dt00700_tvEkiNameKana);
        tvDepTimeAnnai = (Button)findViewById(R.id.btn_searchTime);
        trainnums = (Spinner)findViewById(R.id.spinner);
        linear11 = (LinearLayout) findViewById(R.id.linear11) ;
        linear22 = (LinearLayout) findViewById(R.id.linear22) ;
        rlContainer = (LinearLayout) findViewById(R.id.dt00700_rlContainer);
        // Hidden until onPageFinished or onReceivedError, so the controls appear together with the
        // timetable or its error.
        rlContainer.setVisibility(View.GONE);
        linear11.setVisibility(View.GONE);
        linear22.setVisibility(View.GONE);
        // Spinner items are the count choices. updateAnnai and onClickBookmark strip the character
        // 本 from the selected item to get the number sent as "number" or saved as "trainnum".
        ArrayAdapter<String> trainnum = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.dt00700_disp_train_array));
        trainnum.setDropDownViewResource(R.layout.myspinner_dropdown);
        trainnums.setAdapter(trainnum);
        trainnums.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Android reports a selection once when the spinner is first laid out. The spinner
                // is made non-focusable at setup, so that first report only restores focusability
                // and does not reload the page before jse00700dto exists. Later user selections
                // reload the timetable with the new count.
                if(!trainnums.isFocusable()){
                    trainnums.setFocusable(true);
                }else{
                    updateAnnai(preTime, jse00700dto);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        trainnums.setFocusable(false);
        if(CommonUtility.isNotEmpty(preTrainNum)){
            int s = Integer.parseInt(preTrainNum);
            // trainnum is turned into a spinner position by subtracting 2, so trainnum 3 selects
            // position 1. Because the spinner is still non-focusable here, this selection does not
            // trigger a reload.
            trainnums.setSelection(s-2);
        }
        layoutLines = (LinearLayout)findViewById(R.id.dt00700_layouLines);
        webView = (WebView)findViewById(R.id.dt00700_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, because the timetable page calls back into this activity. From
        // Lollipop on, mixed content runs in compatibility mode so an HTTPS page can still load
        // some HTTP resources.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /** JavaScriptからネイティブ側を呼び出すためのオブジェクトを登録 */
        webView.addJavascriptInterface(this, "android");

        webviewLayout = (LinearLayout) findViewById(R.id.dt00700_webviewLayout);
    }

    /**
     * 画面要素のイベント設定を行う。
     */
    private void bindInitEvents() {
        // Starts the station CSV request, whose callback builds the screen, then records the visit
        // in the usage history.
        requestEkiName(preEkiId);
        saveRiyoHistory(String.valueOf(preEkiId));
    }

    /**
     * web利用処理に係る設定を行う
     * 認証処理実装
     * WebViewエラー処理実装
     */
    private void bindWebViewEvents() {
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Answers every HTTP auth challenge with the username and password fields.
                handler.proceed(username, password);//设置WebView的用户名和密码
            }


            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // When a load fails, the progress dialog is closed and the containers are shown
                // anyway, so the user keeps the buttons. The timeout is cancelled so it cannot
                // report the same failure again.
                if (progressDialog != null && showProgressBar && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                    linear11.setVisibility(View.VISIBLE);
                    linear22.setVisibility(View.VISIBLE);
                    rlContainer.setVisibility(View.VISIBLE);
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                // showError is reset before each loadUrl, so M0007 is shown at most once per load,
                // whether the error or the timeout comes first.
                if(!showError){
                    CommonUtility.showErrorMessage(DT00700.this, R.string.Message_M0007);
                    showError = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Replaces any earlier timer, so redirects or back-to-back loads leave only one
                // 20-second timeout pending.
                if(timer != null){
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // This runs on the Timer's own thread, so the message and the showError
                        // check are handed to timeoutHandler on the UI thread. showError stops the
                        // timeout and onReceivedError from both reporting the same load.
                        Message msg = new Message();
                        msg.obj = "";
                        timeoutHandler.sendMessage(msg);
                    }
                };
                timer.schedule(timerTask, 20*1000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load; checking showError keeps the
                // screen in its error state instead of revealing a broken page. The timer below is
                // cancelled in both cases.
                if (!showError) {
                    if (progressDialog != null
                            && showProgressBar && !isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showProgressBar = false;
                    }
                    webView.setVisibility(View.VISIBLE);
                    linear11.setVisibility(View.VISIBLE);
                    linear22.setVisibility(View.VISIBLE);
                    rlContainer.setVisibility(View.VISIBLE);
                }

                if (timer!=null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });
    }

    /**
     * 各ボタンにリスナーを設定
     *
     * btnbtnFiveMinLater :「5分後」ボタンをクリックしたら、
     * 		加算した後の新しい時刻を計算して、webViewにロードしてください
     */
    private void bindOtherEvents() {

        // Called from callback700 after jse00700dto is set, so these listeners can read it. Each
        // successful station load binds them again and replaces the earlier listeners.
        btnRouteMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // lockFlg blocks further navigation until onResume clears it, so a double tap
                // opens DT00500 only once.
                if (!lockFlg) {
                    lockFlg = true;
                    String ekiname = jse00700dto.ekiJoho.getName();
                    Intent dt00500intent = new Intent();
                    dt00500intent.setClass(DT00700.this, DT00500.class);

                    StringBuilder str = new StringBuilder();
                    str.append("gamenid") ;
                    str.append("=") ;
                    str.append("DT00500") ;
                    str.append("&") ;
                    str.append("ekiname") ;
                    str.append("=") ;
                    str.append(ekiname) ;
                    dt00500intent.putExtra("params", str.toString());
                    dt00500intent.putExtra("previousGamenID", "DT00700");
                    startActivity(dt00500intent);
                }
            }
        });
        btnCurrentTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing null makes updateAnnai skip preTime and use the current clock time.
                updateAnnai(null, jse00700dto);
            }
        });
        btnbtnFiveMinLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The one-argument overload adds 5 minutes to the time currently shown in
                // nowTimeStr.
                updateAnnai(jse00700dto);

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, unless one is already up, and requests JSE00700 for
     * the station; the result arrives in callback700.
     */
    private void requestEkiName(int ekiId) {
        Log.v(TAG, "invoke requestEkiName() for JSE00700") ;
        Map<String,String> params = new HashMap<String,String>() ;
        params.put("target", "JSE00700") ;
        params.put("ekiid", ekiId + "") ;
        if(progressDialog == null){
            progressDialog = new PopupProcessBar(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            showProgressBar = true;
        }
        CommonUtility.loadCsv("target=JSE00700&ekiid=" + ekiId, callback700);
    }

    /**
     * The walk button is enabled only when the CSV listed walk stations. Each tap builds a new
     * MyDialog, which shows itself in its constructor; with an empty list the button is greyed and
     * unclickable.
     */
    private void requestWalkEki(final JSE00700DTO dto) {
        if(dto.walkEkiList.size() > 0) {
            imaBtnWalk.setBackgroundResource(R.drawable.ekiinfo05_x3);
            imaBtnWalk.setTextColor(Color.parseColor("#ffffff"));
            imaBtnWalk.setClickable(true);
            imaBtnWalk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window = new MyDialog(context,R.style.dialog,dto.walkEkiList);
                    window.setCanceledOnTouchOutside(false);
                    window.setCancelable(false);
                }
            });
        } else {
            imaBtnWalk.setClickable(false);
            imaBtnWalk.setBackgroundResource(R.drawable.gery_button_selector);
            imaBtnWalk.setTextColor(Color.parseColor("#CAC9C0"));
        }
    }

    /**
     * Reads the saved text-size setting; a value ending in the "large" title string gives 24,
     * anything else gives 21. The walk list rows use it.
     */
    private int getTextSize(){
        String sizeText = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size));
        if(sizeText.endsWith(getString(R.string.title_dt00300_large))){
            return 24;
        } else {
            return 21;
        }
    }

    /**
     * Works out the departure time, refreshes the time button, binds the picker dialog to it, then
     * loads the timetable page for dto's node. The preTime parameter only decides whether a saved
     * time is used; the value parsed is the field this.preTime.
     */
    private void updateAnnai(String preTime, JSE00700DTO dto) {
        if(progressDialog == null){
            progressDialog = new PopupProcessBar(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            showProgressBar = true;
        }

        // -1 marks "not yet known". year == -1 after the parse step means the clock is used, and
        // dayOfWeek == -1 means the weekday must be computed from the date.
        int year = -1, month = -1, day = -1, hour = -1, minute = -1;
        int dayOfWeek = -1;

        // Only a 12-character yyyyMMddHHmm string is parsed; anything else, including null, falls
        // back to the current time.
        if (CommonUtility.isNotEmpty(preTime) && preTime.length() == 12) {
            int[] calArray = CommonUtility.parseDateString(this.preTime,
                    "yyyyMMddHHmm");
            year = calArray[0];
            month = calArray[1];
            day = calArray[2];
            hour = calArray[3];
            minute = calArray[4];
            walkRequestFlg = false;
        }

        // On the clock path the weekday comes from the same Calendar, so the later computation is
        // skipped.
        if (year == -1) {
            Calendar calender = Calendar.getInstance();
            year = calender.get(Calendar.YEAR);
            month = calender.get(Calendar.MONTH) + 1;
            day = calender.get(Calendar.DAY_OF_MONTH);
            hour = calender.get(Calendar.HOUR_OF_DAY);
            minute = calender.get(Calendar.MINUTE);
            dayOfWeek = calender.get(Calendar.DAY_OF_WEEK);
        }

        //保持出发时刻
        calYear = year;
        calMonth = month;
        calDay = day;
        calTime = Integer.toString(hour) + "/"
                + CommonUtility.addZero(minute, 2);

        String dw = "";
        // Calendar months are 0-based, hence calMonth - 1 when building the date to read its
        // weekday from.
        if (dayOfWeek == -1) {
            Calendar calender = Calendar.getInstance();
            calender.set(calYear, calMonth - 1, calDay);
            dayOfWeek = calender.get(Calendar.DAY_OF_WEEK);
        }
        // getHoliday returning 1 replaces the weekday with the holiday mark "(祝)", which the
        // colour check below turns red.
        int holiday = CommonUtility.getHoliday(year, month, day);
        if (holiday == 1) {
            dw = "(祝)";
        } else {
            dw = getDayofWeek(dayOfWeek);
        }
        // Rebuilds preTime with zero padding so it stays 12 characters: hour 9 and minute 5 end in
        // "0905". The label pads only the minute, as in "9:05".
        this.preTime = "" + year + CommonUtility.addZero(month, 2)
                + CommonUtility.addZero(day, 2)
                + CommonUtility.addZero(hour, 2)
                + CommonUtility.addZero(minute, 2);

        nowTimeStr = "" + year + "年" + month + "月" + day + "日 " + dw + " " + hour
                + ":" + CommonUtility.addZero(minute, 2);
        yearNow = year;

        tvDepTimeAnnai.setText(nowTimeStr);

        // Sunday or holiday labels are shown red, Saturday blue, all others black; the same rule
        // is repeated wherever the label changes.
        if((tvDepTimeAnnai.getText().toString().contains("(日)"))  || (tvDepTimeAnnai.getText().toString().contains("(祝)")))
            tvDepTimeAnnai.setTextColor(Color.RED);
        else if(tvDepTimeAnnai.getText().toString().contains("土"))
            tvDepTimeAnnai.setTextColor(Color.BLUE);
        else
            tvDepTimeAnnai.setTextColor(Color.BLACK);

        //改变出发时刻，弹出对话框选择时间
        tvDepTimeAnnai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultParams searchResultParams = new SearchResultParams();
                String currentTime = DT00700.this.preTime;
                calYear = Integer.parseInt(currentTime.substring(0,4));
                calMonth = Integer.parseInt(currentTime.substring(4,6));
                calDay = Integer.parseInt(currentTime.substring(6,8));
                calTime = currentTime.substring(8,10) + "/" + currentTime.substring(10,12);
                searchResultParams.year = calYear;
                searchResultParams.month = calMonth;
                searchResultParams.day = calDay;
                String[] strings = calTime.split("/");
                searchResultParams.hour = Integer.parseInt(strings[0]);
                searchResultParams.minute = Integer.parseInt(strings[1]);
                final DT00604F dt00604F = DT00604F.newInstance(searchResultParams.toString(),"700");
                dt00604F.show(getFragmentManager(),"");
                dt00604F.setClickListener(new DT00604F.ClickListener() {
                    @Override
                    public void leftClick(Calendar calendar, int hour, int min, String dayOfWeek) {
                    }

                    @Override
                    public void rightClick(Calendar calendar, int hour, int min, String dayOfWeek) {
                        // Confirming the picker updates the selected date and the label, then
                        // reloads the timetable with updateAnnaipop, which reads the chosen time
                        // from calTime.
                        calYear = calendar.get(Calendar.YEAR);
                        calMonth = calendar.get(Calendar.MONTH)+1;
                        calDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int dayOfWeekInt = calendar.get(Calendar.DAY_OF_WEEK);
                        String Wstr = null;
                        if (CommonUtility.getHoliday(Integer.valueOf(calYear), Integer.valueOf(calMonth), Integer.valueOf(calDay)) == 1) {
                            Wstr = CommonUtility.getFormatString(calendar.getTime(), "yyyy年M月d日(祝)");
                            dayOfWeek= "(祝)";
                        } else {
                            Wstr = CommonUtility.getFormatYMDE(calendar.getTime() ,"yyyy年M月d日");
                            dayOfWeek= getDayofWeek(dayOfWeekInt);
                        }
                        yearNow = calYear;
                        String a = Wstr + " " +CommonUtility.getFormatString(calendar.getTime(), "H:mm");

                        // Stored unpadded ("9/5" for 9:05); updateAnnaipop parses both parts as
                        // integers, so padding does not matter.
                        calTime = hour + "/" + min;
                        String formatter = "";
                        formatter = String.valueOf(calYear)+"年"+(String.valueOf(calMonth))+"月"+String.valueOf(calDay)+"日 "+dayOfWeek+" "+hour + ":" + CommonUtility.addZero(min, 2);
                        nowTimeStr = formatter;
                        tvDepTimeAnnai.setText(formatter);
                        if((tvDepTimeAnnai.getText().toString().contains("(日)"))  || (tvDepTimeAnnai.getText().toString().contains("(祝)")))
                            tvDepTimeAnnai.setTextColor(Color.RED);
                        else if(tvDepTimeAnnai.getText().toString().contains("土"))
                            tvDepTimeAnnai.setTextColor(Color.BLUE);
                        else
                            tvDepTimeAnnai.setTextColor(Color.BLACK);
                        updateAnnaipop(jse00700dto,calendar);
                        dt00604F.dismiss();
                    }
                });

            }
        });

        try {
            // When offline, the dialog opened above is closed before the M0008 message, so the
            // screen is not left blocked.
            boolean networkOpenFlg = CommonUtility.isNetworkAvailable(this);
            if (!networkOpenFlg) {
                if (progressDialog != null && showProgressBar
                        && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                }
                CommonUtility.showErrorMessage(DT00700.this, R.string.Message_M0008);
                return;
            }
            final StringBuilder sb = new StringBuilder();
            // The node name is URL-encoded as Shift_JIS; the date and time parts are sent
            // unpadded; "number" is the spinner text with 本 removed.
            sb.append("node=")
                    .append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"))
                    .append("&year=")
                    .append(year)
                    .append("&month=")
                    .append(month)
                    .append("&day=")
                    .append(day)
                    .append("&hour=")
                    .append(hour)
                    .append("&minute=")
                    .append(minute)
                    .append("&number=")
                    .append(((String) trainnums.getSelectedItem()).replace("本",""));
            // The load runs 300 ms later on the UI thread. showError is cleared right before it,
            // so this load's own error or timeout can be reported once.
            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showError = false;
                    webView.loadUrl("https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                    Log.v(TAG, "[url]https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                }
            }, 300);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one label and one RGB triple per usage date: red for 祝 or 日, blue for 土, black
     * otherwise. It then finds the index of calDay among the labels.
     */
    private void bindDateSetEvents() {

        if (jsec0001dto == null || jsec0001dto.riyohiJohos.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View customView = inflater.inflate(
                R.layout.date_select_dialog, null);

        int len = jsec0001dto.riyohiJohos.size();
        String[] nameArr = new String[len];
        List<Integer[]> textColors = new ArrayList<Integer[]>();

        for (int i = 0; i < len; i++) {
            RiyohiJoho  riyohiJoho = jsec0001dto.riyohiJohos.get(i);
            nameArr[i] = riyohiJoho.toString();
            Integer[] colors = new Integer[3] ;
            if ("祝".equals(riyohiJoho.getYohi()) || "日".equals(riyohiJoho.getYohi())) {
                colors[0] = 255 ;
                colors[1] = 0 ;
                colors[2] = 0 ;
            } else if("土".equals(riyohiJoho.getYohi())) {
                colors[0] = 0 ;
                colors[1] = 0 ;
                colors[2] = 255 ;
            } else {
                colors[0] = 0 ;
                colors[1] = 0 ;
                colors[2] = 0 ;
            }
            textColors.add(colors) ;
        }
        int currentDateIndex = CommonUtility.getIndex(nameArr, calDay.toString()) ;
    }

    /**
     * Hour labels "0" to "23", unpadded; getMinutes gives "00" to "59", zero-padded.
     */
    private String[] getHours() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = i + "";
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
     * Groups the usage dates by month into digit strings, one digit per date: "5" for a 祝 entry,
     * "0" for any other. For the selected month it then builds the lists for the calendar grid and
     * wires the month-paging buttons.
     */
    private void calendarEvent() {
        if (jsec0001dto == null || jsec0001dto.riyohiJohos.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View customView = inflater.inflate(
                R.layout.date_select_dialog, null);

        int len = jsec0001dto.riyohiJohos.size();
        String[] nameArr = new String[len];
        List<Integer[]> textColors = new ArrayList<Integer[]>();

        calendarLst = new ArrayList<Map<String, String>>();
        runningLst = new ArrayList<List<String>>();
        modifyLst = new ArrayList<List<String>>();
        calHolidayList = new ArrayList<List<String>>();
        editbit = new ArrayList<String>();
        editYearMonth = new ArrayList<String>();
        //月間カレンダー稼働日データ取得
        String bit ="";//稼働日ビットリスナ
        Integer seqMonth = jsec0001dto.riyohiJohos.get(0).getMonth();//固定月
        String formatDate = "";
        for (int i = 0; i < len; i++) {
            RiyohiJoho  riyohiJoho = jsec0001dto.riyohiJohos.get(i);
            nameArr[i] = riyohiJoho.toString();
            // When the month changes, the previous month's digits and its "year/month" key are
            // stored and a new string is started; the last month is stored after the loop.
            if (!seqMonth.equals(riyohiJoho.getMonth())) {
                editbit.add(bit);
                editYearMonth.add(formatDate);
                bit ="";
            }
            Integer[] colors = new Integer[3] ;
            if ("祝".equals(riyohiJoho.getYohi())) {
                bit +="5";
            } else if("土".equals(riyohiJoho.getYohi())) {
                bit +="0";
            } else {
                bit +="0";
            }
            formatDate = riyohiJoho.getYear() + "/" + riyohiJoho.getMonth();
            textColors.add(colors) ;
            seqMonth = riyohiJoho.getMonth();
        }
        editbit.add(bit);
        editYearMonth.add(formatDate);

        // Runs once, so the grid holds a single month: the one of the selected date.
        for (int i = 0; i < 1; i++) {
            Map<String, String> inMap = new HashMap<String, String>();
            Calendar calendar = Calendar.getInstance();
            calendar.set(calYear,calMonth-1,calDay);

            int y = calYear;
            int m = calMonth;
            String str = "";
            int d = calDay;
            inMap
                    .put("Year", String
                            .valueOf(y));
            inMap.put("Month", String
                    .valueOf(m));
            calendarLst.add(inMap);

            //先月の末日をbit配列からempty設定
            for(int n = 0 ; n < editYearMonth.size() ; n++){
                if (editYearMonth.get(n).equals(y+"/"+m)) {
                    str = editbit.get(n);
                }
            }
            // Pads the month's digit string with "2" up to its number of days. For the first month
            // in the data the padding goes in front, so the listed entries fall on the month's
            // last days; for later months it goes at the end. Example: 20 digits in a 31-day first
            // month get 11 leading "2"s, so the first digit becomes day 12.
            if (str.length() < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Integer emptyCount = (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - str.length());//def1用bit差分との不足分
                if (editYearMonth.get(0).equals(y + "/" + m)) {
                    for (int j = 0; j < emptyCount; j++) {
                        str = "2" + str;
                    }
                } else {
                    for (int j = 0; j < emptyCount; j++) {
                        str = str + "2";
                    }
                }
            }

            List<String> running = new ArrayList<String>();
            List<String> modify = new ArrayList<String>();
            List<String> holiday = new ArrayList<String>();
            for (int j = 0; j < str.length(); j++) {
                // Each digit v belongs to day j + 1. v % 4 == 2 adds the day to modify, so every
                // padded day lands there. v >= 4 adds it to holiday: "5" gives 5 % 4 = 1, so not
                // modify, but holiday. "0" goes in neither list.
                int v = Integer.parseInt(String.valueOf(str.charAt(j)));
                int k = j + 1;
                String value = y + "/" + m + "/" + k;
                int z = v % 4;

                switch (z) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        modify.add(value);
                        break;
                    case 3:
                        break;
                    default:
                }
                if (v >= 4) {
                    holiday.add(value);
                }
            }

            // running holds only the selected date, which the adapter can show as the current one.
            running.add(calYear + "/" + calMonth + "/" + calDay);

            runningLst.add(running);
            modifyLst.add(modify);
            calHolidayList.add(holiday);

        }
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        ListAdapter adapter = new DT00700CalendarAdapter(
                this, calendarLst, runningLst, modifyLst, calHolidayList, r.width(),
                new DateWidgetDayCell.OnItemClick(){
                    @Override
                    public void OnClick(DateWidgetDayCell mView) {
                        String date = CommonUtility.getFormatString(
                                mView.getDate().getTime(), "yyyyMMdd");
                        calYear = Integer.parseInt(date.substring(0, 4));
                        calMonth = Integer.parseInt(date.substring(4, 6));
                        calDay = Integer.parseInt(date.substring(6, 8));
                        if (selectcell == null) {
                            selectcell = mView;
                            selectcell.setSelected(false);
                        }else{
                            selectcell.setSelected(false);
                            selectcell.postInvalidate();
                            setCalList();
                            selectcell = mView;
                            selectcell.setSelected(true);
                        }
                    }
                });
        // Paging starts from the selected month.
        calMonthtemp = calMonth;
        calYeartemp = calYear;
        btn_preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only while the shown month is not the first key in editYearMonth.
                // January wraps to December of the year before: calYeartemp/1 becomes
                // calYeartemp-1/12.
                if (!editYearMonth.get(0).equals(String.valueOf(calYeartemp) + "/" + String.valueOf(calMonthtemp))) {
                    calendarLst.remove(0);
                    Map<String, String> inMap = new HashMap<String, String>();

                    if (calMonthtemp.equals(1)) {

                        calMonthtemp = 12;
                        calYeartemp = calYeartemp - 1;
                    } else {
                        calMonthtemp = calMonthtemp - 1;
                    }
                    top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                    setCalList();
                }
            }
        });
        btn_nextMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes forward only while the shown month is not the last key. December wraps to
                // January of the next year.
                if (!editYearMonth.get(editYearMonth.size() - 1).equals(String.valueOf(calYeartemp) + "/" + String.valueOf(calMonthtemp))) {
                    calendarLst.remove(0);
                    Map<String, String> inMap = new HashMap<String, String>();

                    if (calMonthtemp.equals(12)) {

                        calMonthtemp = 1;
                        calYeartemp = calYeartemp + 1;
                    } else {
                        calMonthtemp = calMonthtemp + 1;
                    }
                    top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                    setCalList();
                }
            }
        });
        calender.setAdapter(adapter);
        calender.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        ViewGroup.LayoutParams layoutParams = calender
                .getLayoutParams();
        int listSize = calendarLst.size();
        int[] maxHeight = new int[listSize];
        // Cells are placed two per row (row = i / 2); each row takes its tallest cell. The grid
        // height is the sum of those row heights plus four spacing dimensions, so the GridView
        // shows every row without scrolling.
        for(int i = 0; i < calendarLst.size(); i ++){
            View listItem = calender.getAdapter().getView(i, null, calender);
            listItem.measure(0, 0);
            int row = i/2;
            int height = listItem.getMeasuredHeight();
            if(height > maxHeight[row]){
                maxHeight[row] = height;
            }
        }
        int height = 0;
        for(int i = 0; i < maxHeight.length; i++){
            height += maxHeight[i];
        }
        height += (int) (getResources().getDimension(
                R.dimen.spacing) * 4);
        layoutParams.height = height;
        layoutParams.width = r.width();
        calender
                .setLayoutParams(layoutParams);
        // Selects the first cell through code so the grid opens with a defined selection and
        // checked item 0.
        selectcell = (DateWidgetDayCell) adapter.getItem(0);
        selectcell.setSelected(false);
        selectcell.callOnClick();
        selectcell.performClick();
        calender.clearChoices();
        calender.setItemChecked(0, true);
        calender.deferNotifyDataSetChanged();
    }
    /**
     * Rebuilds the grid for calYeartemp/calMonthtemp with the same padding and digit rules as
     * calendarEvent. When that month is not in editYearMonth, all lists stay empty and the new
     * adapter shows nothing.
     */
    private void setCalList() {
        Map<String, String> inMap = new HashMap<String, String>();
        Calendar calendar = Calendar.getInstance();
        int y = calYeartemp;
        int m = calMonthtemp;
        int d = calDay;
        calendar.set(calYeartemp,calMonthtemp-1,calDay);
        runningLst.clear();
        modifyLst.clear();
        calHolidayList.clear();
        calendarLst.clear();

        if(editYearMonth.contains(calYeartemp+"/"+calMonthtemp)){
            inMap
                    .put("Year", y+ "");
            inMap.put("Month", m+ "");
            calendarLst.add(inMap);
            Boolean exit = false;
            String bit = "";
            for (int n = 0; n < editYearMonth.size(); n++) {
                if (editYearMonth.get(n).equals(y+"/"+m)) {
                    bit = editbit.get(n);
                    exit = true;
                }
            }
            if (bit.length() < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Integer emptyCount = (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - bit.length());//def1用bit差分との不足分
                if (editYearMonth.get(0).equals(y + "/" + m)) {
                    for (int j = 0; j < emptyCount; j++) {
                        bit = "2" + bit;
                    }
                } else {
                    for (int j = 0; j < emptyCount; j++) {
                        bit = bit + "2";
                    }
                }
            }

            List<String> running = new ArrayList<String>();
            List<String> modify = new ArrayList<String>();
            List<String> holiday = new ArrayList<String>();

            for (int j = 0; j < bit.length(); j++) {
                int v = Integer.parseInt(String.valueOf(bit.charAt(j)));
                int k = j + 1;
                String value = y + "/" + m + "/" + k;
                int z = v % 4;

                switch (z) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        modify.add(value);
                        break;
                    case 3:
                        break;
                    default:
                }
                if (v >= 4) {
                    holiday.add(value);
                }
            }

            running.add(calYear + "/" + calMonth + "/" + calDay);

            runningLst.add(running);
            modifyLst.add(modify);
            calHolidayList.add(holiday);

        }
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        DT00700CalendarAdapter adapter = new DT00700CalendarAdapter(
                this, calendarLst, runningLst, modifyLst, calHolidayList, r.width(),
                new DateWidgetDayCell.OnItemClick(){
                    @Override
                    public void OnClick(DateWidgetDayCell mView) {
                        if (selectcell == null) {
                            selectcell = mView;
                            selectcell.setSelected(true);
                        } else {
                            selectcell.setSelected(false);
                            selectcell = mView;
                            selectcell.setSelected(true);
                        }
                        String date = CommonUtility.getFormatString(
                                mView.getDate().getTime(), "yyyyMMdd");
                        calYear = Integer.parseInt(date.substring(0, 4));
                        calMonth = Integer.parseInt(date.substring(4, 6));
                        calDay = Integer.parseInt(date.substring(6, 8));

                        setCalList();
                        calender.deferNotifyDataSetChanged();
                        selectcell = mView;
                        selectcell.setSelected(true);
                    }
                });

        calender.setAdapter(adapter);

    }
    /**
     * 利用日情報更新処理を行う
     * "target=JSEC0001&type=0"　パラメータでwebからデータ取得する
     *
     */
    private void requestRiyohi() {
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001" );
        Map<String,String> params = new HashMap<String,String>() ;
        params.put("target", "JSEC0001") ;
        params.put("type", "0") ;
        CommonUtility.loadCsv("target=JSEC0001&type=0",callback001);
    }

    /**
     * Created by a field initialiser on the thread that builds the activity, so handleMessage runs
     * there and may touch views. If onReceivedError already reported this load, the timeout does
     * nothing; otherwise it reports M0007 and closes the progress dialog.
     */
    Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (showError) {
                return;
            }
            showError = true;
            CommonUtility.showErrorMessage(DT00700.this,
                    getString(R.string.Message_M0007));
            if (progressDialog != null && showProgressBar && !isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
                showProgressBar = false;
            }
        }

    };
    /**
     * 站案内リストのコールバック
     */
    CommonUtility.Callback callback700 = new CommonUtility.Callback(){

        @Override
        public void invoke(String body) {
            Log.v(TAG, "invoke callback700");
            Log.v(TAG, "[csv] \n" + body);
            JSE00700DTO dto = analyzeJSE00700(body);

            ErrorJoho errorJoho = dto.errorJoho;
            if(errorJoho.isError()){
                CommonUtility.showErrorMessage(DT00700.this,errorJoho.getErrMsg());
                progressDialog.dismiss();
                progressDialog = null;
                showProgressBar = false;
                rlContainer.setVisibility(View.INVISIBLE);
                return;
            } else {
                requestWalkEki(dto);

                EkiJoho ekiJoho = dto.ekiJoho;
                String name = ekiJoho.getName();
                String kana = ekiJoho.getKana();
                // A non-empty state is shown in brackets after the name.
                if(!CommonUtility.isEmpty(ekiJoho.getState())) {
                    name = name + "(" + ekiJoho.getState() + ")";
                }
                tvEkiNameKana.setText(kana);
                tvEkiName.setText(name);

                layoutLines.removeAllViews();
                List<VetricalRouteJoho700> vetricalRouteJoho700s = dto.vetricalRouteJoho700s;
                // 路線ID（末尾1文字を除く）ごとの方面数を数える
                Map<String,Integer> secondDirMap = new HashMap<String,Integer>();
                for(VetricalRouteJoho700 joho : vetricalRouteJoho700s) {
                    String id = "";
                    if(joho != null && joho.getId() != null){
                        id = joho.getId();
                    }
                    String idx = "";
                    if(id.length() > 1) {
                        idx = id.substring(0, id.length() - 1);
                    }

                    Integer count = secondDirMap.get(idx);
                    if(count == null){
                        secondDirMap.put(idx,1);
                    } else {
                        secondDirMap.put(idx,++count);
                    }
                }
                // Builds the line rows. Rows of one route group (same id without its last
                // character) must be consecutive. Each group becomes one line_item holding at most
                // two direction buttons, and each line_item is wrapped in its own horizontal
                // userLayout. Every row's key was counted in the map above, so v is found for each
                // row.
                int dirCount = 1;
                int layoutListLength = vetricalRouteJoho700s.size();
                int directionCount = 0;
                boolean finishFlg = true;
                int colorTxt = -1;
                LinearLayout userLayout = null;
                LinearLayout lineLayout = null;
                for (int i = 0; i < layoutListLength; i++) {
                    VetricalRouteJoho700 rowObj = vetricalRouteJoho700s.get(i);
                    String id = "";
                    if(rowObj != null && rowObj.getId() != null) {
                        id = rowObj.getId();
                    }
                    String key = "";
                    if(id.length() > 1) {
                        key = id.substring(0, id.length() - 1);
                    }
                    Integer v = secondDirMap.get(key);
                    if(v != null){
                        directionCount++;
                        // dirCount is above 1 only after a line_item was added, so the next row
                        // first adds the finished userLayout to the screen and starts a new one.
                        if (dirCount > 1) {
                            layoutLines.addView(userLayout);
                            dirCount = 1;
                            finishFlg = true;
                        }
                        if (dirCount == 1) {
                            userLayout = new LinearLayout(DT00700.this);
                            userLayout.setOrientation(LinearLayout.HORIZONTAL);
                        }
                        // A new line_item is inflated for a single-direction group, or for the
                        // first row of a larger group. Its background depends on the sign of
                        // colorTxt, which flips here and once more at the end of every processed
                        // row. A single-direction line leaves the sign as it was; a two-row line
                        // flips it, so the line after it gets the shaded colour.
                        if (v == 1 || (v >= 2 && directionCount == 1)) {
                            LayoutInflater inflater = LayoutInflater.from(DT00700.this);
                            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.line_item, null);

                            lineLayout = layout;
                            TextView tvLineName = (TextView) lineLayout.findViewById(R.id.dt00700_tvLineName);
                            TextView tvAreaName = (TextView) lineLayout.findViewById(R.id.dt00700_tvAreaName);
                            String name1 = rowObj.getName();
                            name1.length();
                            if (colorTxt > 0) {
                                lineLayout.setBackgroundResource(R.color.Calendar_WeekLineColor);
                            } else {
                                lineLayout.setBackgroundResource(R.color.white);
                            }
                            colorTxt = colorTxt * -1;

                            tvLineName.setText(name1);
                            tvAreaName.setText("("+rowObj.getAreaName()+")");
                        }

                        Button btnDown = (Button) lineLayout.findViewById(R.id.dt00700_btnDown);
                        Button btnUp = (Button) lineLayout.findViewById(R.id.dt00700_btnUp);
                        // Type "0" fills the down button, any other type the up button; a "-"
                        // direction name is shown as 下り or 上り. In a single-direction group the
                        // unused button is shown grey with "-".
                        if("0".equals(rowObj.getType())){
                            btnDown.setVisibility(View.VISIBLE);
                            btnDown.setTextColor(Color.parseColor("#ffffff"));
                            btnDown.setBackgroundResource(R.drawable.ekiinfo05_x3);

                            if("-".equals(rowObj.getHomenName())) {
                                btnDown.setText("下り");
                            }else{
                                btnDown.setText(rowObj.getHomenName());
                            }

                            btnDown.setOnClickListener(getDirOnClickListener(rowObj.getId()));

                            if (v != null && v == 1) {
                                btnUp.setBackgroundResource(R.drawable.ekiinfo05_x3);
                                btnUp.setTextColor(Color.parseColor("#CAC9C0"));
                                btnUp.setText("-");
                            }
                        } else {
                            btnUp.setVisibility(View.VISIBLE);
                            btnUp.setTextColor(Color.parseColor("#ffffff"));
                            btnUp.setBackgroundResource(R.drawable.ekiinfo05_x3);
                            if("-".equals(rowObj.getHomenName())) {
                                btnUp.setText("上り");
                            }else{
                                btnUp.setText(rowObj.getHomenName());
                            }
                            btnUp.setOnClickListener(getDirOnClickListener(rowObj.getId()));

                            if (v != null && v == 1) {
                                btnDown.setBackgroundResource(R.drawable.ekiinfo05_x3);
                                btnDown.setTextColor(Color.parseColor("#CAC9C0"));
                                btnDown.setText("-");
                            }
                        }
                        // The line is added after the group's only row or its second row. i += v -
                        // directionCount skips the rest of the group: v = 1 or 2 adds 0, v = 3
                        // skips one row, so only two directions of a group are shown.
                        if (v == 1 || (v >= 2 && directionCount == 2)) {
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            param.weight = 1.0f;

                            if (dirCount == 1) {

                            } else if (dirCount == 2) {
                                param.leftMargin = 14;
                                param.rightMargin = 14;
                            } else {
                                param.leftMargin = 8;
                                param.rightMargin = 20;
                            }

                            userLayout.addView(
                                    lineLayout, param);
                            dirCount++;
                            i = i + v - directionCount;
                            lineLayout = null;
                            finishFlg = false;
                            directionCount = 0;
                        }

                        colorTxt = colorTxt * -1;
                    }
                }

                // finishFlg false means the last userLayout was filled but not yet added to the
                // screen.
                if (finishFlg == false) {
                    layoutLines.addView(userLayout);
                }

                // The timetable loads with the parsed dto before jse00700dto is set. updateAnnai
                // uses its dto argument, so the order is safe, and bindOtherEvents comes last so
                // its buttons see the new dto.
                updateAnnai(preTime, dto);
                jse00700dto = dto;
                bindOtherEvents() ;
            }

        }
    };
    /**
     * 利用日コールバック
     */
    CommonUtility.Callback callback001 = new CommonUtility.Callback(){

        @Override
        public void invoke(String url) {

            // Cleared first, so when the CSV has an error jsec0001dto stays null and the calendar
            // code returns early.
            jsec0001dto = null;
            JSEC0001DTO dto = analyzeJSEC0001Csv(url);

            ErrorJoho errorJoho = dto.errorJoho;
            if(errorJoho.isError()){
                return;
            }
            jsec0001dto = dto;

        }

    };

    /**
     * Row 0 is skipped, row 1 is the error row and row 2 the count N of type rows, which fill rows
     * 3 to 2 + N. Row 3 + N holds the date count, and every later row is read as a usage date once
     * that count is positive. Example: N = 2 gives types on rows 3 and 4, the count on row 5, and
     * dates from row 6. When N is 0, the count row is never reached and no dates are read.
     */
    private JSEC0001DTO analyzeJSEC0001Csv(String url) {
        String[] arr = url.split("\n");
        int len = arr.length;
        JSEC0001DTO dto = new JSEC0001DTO();
        int typeLinii = 0;
        int typeFromLinii = 0;
        int typeToLinii = 0;
        int lenth = 0;
        for(int i =0 ;i < len; i++){
            String row = arr[i];
            if(i == 1){
                ErrorJoho errorJoho = new ErrorJoho(row);
                dto.errorJoho = errorJoho;
            }else if(i == 2){
                typeLinii = Integer.parseInt(row);
                typeFromLinii = 2;
                typeToLinii = typeFromLinii + typeLinii;
            }else if(typeLinii > 0 && i > typeFromLinii && i <= typeToLinii){
                RiyohiTypeJoho typeJoho = new RiyohiTypeJoho(row);
                dto.riyohiTypeJohos.add(typeJoho);
            }else if(typeLinii > 0 && i == typeToLinii+1){
                lenth = Integer.parseInt(row);
                typeFromLinii = i;
                typeToLinii = i + lenth;
                typeLinii =0;
            }else if(lenth > 0){
                String riyohiInfo = row;
                RiyohiJoho jho = new RiyohiJoho(riyohiInfo);
                dto.riyohiJohos.add(jho);
            }
        }
        return dto;
    }


    /**
     * Sort position for a column key: "time" gives 0, "sum" 1, any other key 2.
     */
    private int getDisplayOrderPos(String idx){
        if("time".equals(idx)){
            return 0;
        } else if("sum".equals(idx)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Puts the weekday kanji between the left and right strings from resources. A value outside
     * SUNDAY to SATURDAY leaves only those two strings.
     */
    private String getDayofWeek(int day) {
        StringBuilder str = new StringBuilder();
        str.append(getString(R.string.dt00700_week_left_txt));

        switch (day) {
            case Calendar.SUNDAY:
                str.append("日");
                break;
            case Calendar.MONDAY:
                str.append("月");
                break;
            case Calendar.TUESDAY:
                str.append("火");
                break;
            case Calendar.WEDNESDAY:
                str.append("水");
                break;
            case Calendar.THURSDAY:
                str.append("木");
                break;
            case Calendar.FRIDAY:
                str.append("金");
                break;
            case Calendar.SATURDAY:
                str.append("土");
                break;

        }
        str.append(getString(R.string.dt00700_week_right_txt));
        return str.toString();
    }

    /**
     * Turns the shown label back into a date, adds 5 minutes and loads the timetable. The label
     * "Y年M月D日 (曜) H:mm" is split on spaces; part 0 becomes "Y/M/D" and part 2 is the time, parsed
     * as yyyy/MM/dd HH:mm. The year is then reset to yearNow. Calendar carries the overflow, so
     * 23:58 becomes 0:03 on the next day. With no label yet, it uses the current time plus 5
     * minutes.
     */
    private void updateAnnai(JSE00700DTO dto) {
        if(progressDialog == null){
            progressDialog = new PopupProcessBar(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            showProgressBar = true;
        }

        EkiJoho ekiJoho = dto.ekiJoho;
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        if(nowTimeStr != null) {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy/MM/dd HH:mm");

            try {
                String[] timeArr = nowTimeStr.split(" ");
                date = parser.parse(timeArr[0].replace("年", "/").replace("月", "/").replace("日", "") + " " + timeArr[2]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(date);
            calendar.set(Calendar.YEAR,yearNow);
        }
        calendar.add(Calendar.MINUTE, 5);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String dw = "";
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int holiday = CommonUtility.getHoliday(year, month, day);
        if (holiday == 1) {
            dw = "(祝)";
        } else {
            dw = getDayofWeek(dayOfWeek);
        }
        // preTime is written back zero-padded, so later picker taps and clickAnnai see the moved
        // time.
        preTime = year + CommonUtility.addZero(month, 2)
                + CommonUtility.addZero(day, 2)
                + CommonUtility.addZero(hour, 2)
                + CommonUtility.addZero(minute, 2);
        nowTimeStr = "" + year + "年" + month + "月" + day + "日 " + dw + " " + hour
                + ":" + CommonUtility.addZero(minute, 2);
        yearNow = year;
        tvDepTimeAnnai.setText(nowTimeStr);
        if((tvDepTimeAnnai.getText().toString().contains("(日)"))  || (tvDepTimeAnnai.getText().toString().contains("(祝)")))
            tvDepTimeAnnai.setTextColor(Color.RED);
        else if(tvDepTimeAnnai.getText().toString().contains("土"))
            tvDepTimeAnnai.setTextColor(Color.BLUE);
        else
            tvDepTimeAnnai.setTextColor(Color.BLACK);

        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("node=")
                    .append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"))
                    .append("&year=")
                    .append(year)
                    .append("&month=")
                    .append(month)
                    .append("&day=")
                    .append(day)
                    .append("&hour=")
                    .append(hour)
                    .append("&minute=")
                    .append(minute)
                    .append("&number=")
                    .append(((String) trainnums.getSelectedItem()).replace("本",""));
            // Unlike the two-argument overload, the query is built before the network check;
            // offline, it closes the dialog, shows M0008 and loads nothing.
            boolean networkOpenFlg = CommonUtility.isNetworkAvailable(this);
            if (!networkOpenFlg) {
                if (progressDialog != null && showProgressBar
                        && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                }
                CommonUtility.showErrorMessage(this, R.string.Message_M0008);
                return;
            }

            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showError = false;
                    webView.loadUrl("https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                    Log.v(TAG, "[url]https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                }
            }, 300);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Used after the picker: the date comes from the picker's Calendar and the time from calTime.
     * It refreshes preTime and nowTimeStr and loads the timetable. The button text was already set
     * by the picker, so it is not changed here.
     */
    private void updateAnnaipop(JSE00700DTO dto,Calendar calendar) {
        if(progressDialog == null){
            progressDialog = new PopupProcessBar(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            showProgressBar = true;
        }
        EkiJoho ekiJoho;
        if(dto != null){
            ekiJoho = dto.ekiJoho;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = Integer.parseInt(calTime.split("/")[0]);
        int minute = Integer.parseInt(calTime.split("/")[1]);
        preTime = year + CommonUtility.addZero(month, 2)
                + CommonUtility.addZero(day, 2)
                + CommonUtility.addZero(hour, 2)
                + CommonUtility.addZero(minute, 2);
        nowTimeStr = year + "年" + month + "月" + day + "日 " + getDayofWeek(dayOfWeek) + " " + hour
                + ":" + CommonUtility.addZero(minute, 2);
        yearNow = year;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("node=")
                    .append(URLEncoder.encode(dto.hyperEkiJoho.getName(),"shift-jis"))
                    .append("&year=")
                    .append(year)
                    .append("&month=")
                    .append(month)
                    .append("&day=")
                    .append(day)
                    .append("&hour=")
                    .append(hour)
                    .append("&minute=")
                    .append(minute)
                    .append("&number=")
                    .append(((String) trainnums.getSelectedItem()).replace("本",""));
            boolean networkOpenFlg = CommonUtility.isNetworkAvailable(this);
            if (!networkOpenFlg) {
                if (progressDialog != null && showProgressBar
                        && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showProgressBar = false;
                }
                CommonUtility.showErrorMessage(this, R.string.Message_M0008);
                return;
            }

            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showError = false;
                    webView.loadUrl("https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                    Log.v(TAG, "[url]https://sp.timetable.example/sp/digital2_sp/ekideptime2.php?" + sb.toString());
                }
            }, 300);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Row 0 is skipped. Row 1 is the error, row 2 the station and row 3 the route count N; rows 4
     * to 3 + N are routes. Row 4 + N is the timetable node, row 5 + N the image path and row 6 + N
     * the walk count W; the W rows after it are walk stations. Example: N = 2, W = 1 gives routes
     * on rows 4 and 5, the node on 6, the image on 7, the count on 8 and a walk station on 9.
     */
    private JSE00700DTO analyzeJSE00700(String url) {
        String[] arr = url.split("\n");
        int len = arr.length;
        JSE00700DTO dto = new JSE00700DTO();
        int fromLinii = -1;
        int toLinii = 0;
        int imgFromLinii= 0;
        int walklinii = 0 ;
        int walkto = 0 ;
        int walkfrom = -1 ;
        for(int i =0 ;i < len; i++){
            String row = arr[i];
            if(i == 1){
                ErrorJoho errorJoho = new ErrorJoho(row);
                dto.errorJoho = errorJoho;
            }else if(i == 2){
                EkiJoho ekiJoho = new EkiJoho(row);
                dto.ekiJoho = ekiJoho;
            }else if(i == 3){
                fromLinii = Integer.parseInt(row);
                toLinii = fromLinii + i;
                imgFromLinii = i;
            }else if(fromLinii >-1 && i > imgFromLinii && i <= toLinii){
                VetricalRouteJoho700 rowObj = new VetricalRouteJoho700(row);
                dto.vetricalRouteJoho700s.add(rowObj);
            }else if(fromLinii >-1 && i == toLinii+1){ //次のホップ駅情報
                HyperEkiJoho nextHopEki = new HyperEkiJoho(row);
                dto.hyperEkiJoho = nextHopEki;
            }else if(fromLinii >-1 && i == toLinii+2){
                String nextHopEki = row;
                dto.imagePath = nextHopEki;
            }else if(fromLinii >-1 && i == toLinii+3){
                walklinii = Integer.parseInt(row);
                walkto = walklinii + i;
                walkfrom = i;
            }else if(walkfrom >-1 && i > walkfrom && i <= walkto){
                WalkEki walkEki = new WalkEki(row);
                dto.walkEkiList.add(walkEki);
            }

        }

        return dto;
    }

    /**
     * Each direction button opens DT00900 with that row's route id as senkuid and the current
     * station id; lockFlg lets only the first tap through until onResume.
     */
    private View.OnClickListener getDirOnClickListener(final String lineId) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!lockFlg) {
                    Log.v(TAG, "invoke onClick() on getDirOnClickListener()");
                    lockFlg = true;
                    StringBuilder str = new StringBuilder();
                    str.append("gamenid") ;
                    str.append("=") ;
                    str.append("DT00900") ;
                    str.append("&") ;
                    str.append("senkuid") ;
                    str.append("=") ;
                    str.append(lineId) ;
                    str.append("&") ;
                    str.append("ekiid") ;
                    str.append("=") ;
                    str.append(preEkiId) ;
                    Log.v(TAG, "[params]" + str.toString());
                    Intent dt00900intent = new Intent();
                    dt00900intent.setClass(DT00700.this, DT00900.class);
                    dt00900intent.putExtra("params", str.toString());
                    startActivity(dt00900intent);
                }
            }
        };
    }

    /**
     * Pop-up listing the walk-transfer stations. The constructor inflates the layout, sets the
     * list to three quarters of the screen width (1080 px gives 810), copies the header title's
     * pixel size to the pop-up title, and calls show() itself.
     */
    public class MyDialog extends Dialog {
        private Context context ;
        public MyDialog(Context context, int theme,List<WalkEki> wekilist) {
            super(context, theme);
            this.context = context;
            setOnCancelListener(onCancelListener);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dt00700_popupwindow, null);
            setContentView(v);
            LinearLayout linear = (LinearLayout)v.findViewById(R.id.dt00700_layout);
            android.view.ViewGroup.LayoutParams lp = linear.getLayoutParams();
            lp.width = windowW*3/4;
            TextView tv = (TextView)v.findViewById(R.id.dt00700_popupTitle);

            ListView listTrainView = (ListView)v.findViewById(R.id.dt00700_listView);
            DT00700Adapter adapter = new DT00700Adapter(context,wekilist);
            adapter.setTextSize(getTextSize());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitleTop.getTextSize());
            listTrainView.setAdapter(adapter);

            Button btn = (Button) v.findViewById(R.id.dt00700_button);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses through the outer window field, which holds this dialog once its
                    // constructor returns, before any click can arrive.
                    window.dismiss();
                }
            });
            show();
        }
        public void colseDialog() {
            dismiss();

        }
        @Override
        public boolean isShowing() {
            if(super.isShowing()) {
                return true;
            } else {
                return false;
            }
        }
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
    }
    /**
     * Adapter for the walk-station list. Each row shows the station name, and when a distance is
     * known it adds the walk wording with that distance and the minute word from resources.
     */
    public class DT00700Adapter extends BaseAdapter {
        private Context context ;
        private LayoutInflater mInflater ;
        private List<WalkEki> text;
        private boolean clickFlg ;
        private int textSize;
        private boolean listClickFlg;

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setClickFlg(boolean clickFlg) {
            this.clickFlg = clickFlg;
        }

        public void closeWindow(){
            if(window != null) {
                window.dismiss();
            }
            listClickFlg = false;
        }

        public DT00700Adapter(Context context,List<WalkEki> text) {
            super();
            this.text = text;
            this.context = context;

            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return text.size();
        }

        @Override
        public Object getItem(int position) {

            return text.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            ViewGroup mView = (ViewGroup) mInflater.inflate(
                    R.layout.dt00700_listview_item, null);
            TextView mTextViewTitle = (TextView)mView.findViewById(R.id.dt00700_item_textView);
            TextView mTextViewDistance = (TextView)mView.findViewById(R.id.dt00700_listview_textView_distance);
            String name = text.get(position).getName();
            mTextViewTitle.setTextSize(textSize);
            mTextViewTitle.setText(name);
            if(text.get(position).getDistance() != null) {
                mTextViewDistance.setText("("+context.getString(R.string.dt01900_walk)  + text.get(position).getDistance() + context.getString(R.string.dt01900_minute)+")");
            }
            mView.setOnClickListener(new myOnClickListener(text.get(position)));
            mView.setBackgroundResource(android.R.drawable.list_selector_background);
            return mView;
        }
        public class myOnClickListener implements View.OnClickListener{

            private WalkEki walkEki;
            public myOnClickListener(WalkEki walkEki) {
                this.walkEki = walkEki;
            }

            @Override
            public void onClick(View v) {
                // clickFlg lets only the first tap in this adapter act. That tap requests the
                // chosen station, makes it the current station, records the visit and closes the
                // pop-up, so the whole screen reloads for the new station.
                if(!clickFlg){
                    walkRequestFlg = true;
                    requestEkiName(Integer.parseInt(walkEki.getId()));
                    preEkiId = Integer.parseInt(walkEki.getId());
                    saveRiyoHistory(walkEki.getId());
                    window.dismiss();
                }
                clickFlg = true;
            }
        }
    }
    /**
     * Page callback without a station name; it uses the node name from the current jse00700dto and
     * forwards to the four-argument version.
     */
    @JavascriptInterface
    public void clickAnnai(String rosenName,String homenName,String nextNodeId){
        Log.v(TAG,"invoke chickAnnai(String rosenName, String homenName, String nextNodeId) by javascript") ;
        Log.v(TAG,"[params]"+rosenName+","+homenName+","+nextNodeId) ;
        clickAnnai(rosenName, homenName, nextNodeId, jse00700dto.hyperEkiJoho.getName());
    }
    /**
     * Opens DT01700 for the tapped line and direction at the current departure time. The time
     * comes from preTime, or from the clock when preTime is empty. lockFlg blocks repeats until
     * onResume, and the parameter values are appended as they are, without URL encoding.
     */
    @JavascriptInterface
    public void clickAnnai(String rosenName,String homenName,String nextNodeId,String ekimei){
        if(!lockFlg){
            Log.v(TAG,"invoke chickAnnai(String rosenName, String homenName, String nextNodeId, String nodeName) by javascript") ;
            Log.v(TAG,"[params]"+rosenName+","+homenName+","+nextNodeId+","+ekimei) ;
            lockFlg = true;

            int year = -1;
            int month = -1;
            int day = -1;
            int hour = -1;
            int min = -1;
            if (CommonUtility.isNotEmpty(preTime)) {
                int[] calArray = CommonUtility.parseDateString(preTime,
                        "yyyyMMddHHmm");
                year = calArray[0];
                month = calArray[1];
                day = calArray[2];
                hour = calArray[3];
                min = calArray[4];
            }

            Calendar calendar = Calendar.getInstance();
            if (year == -1) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                min = calendar.get(Calendar.MINUTE);
            }
            StringBuilder str = new StringBuilder();
            str.append("gamenid") ;
            str.append("=") ;
            str.append("DT01700") ;
            str.append("&") ;
            str.append("node") ;
            str.append("=") ;
            str.append(ekimei) ;
            str.append("&") ;
            str.append("linename") ;
            str.append("=") ;
            str.append(rosenName) ;
            str.append("&") ;
            str.append("directionname") ;
            str.append("=") ;
            str.append(homenName) ;
            str.append("&") ;
            str.append("next_node_id") ;
            str.append("=") ;
            str.append(nextNodeId) ;
            str.append("&") ;
            str.append("year") ;
            str.append("=") ;
            str.append(year) ;
            str.append("&") ;
            str.append("month") ;
            str.append("=") ;
            str.append(month) ;
            str.append("&") ;
            str.append("day") ;

            str.append("=") ;
            str.append(day) ;
            str.append("&") ;
            str.append("hour") ;
            str.append("=") ;
            str.append(hour) ;
            str.append("&") ;
            str.append("minute") ;
            str.append("=") ;
            str.append(min) ;

            Log.v(TAG,"[params] "+str.toString());
            Intent dt01700intent = new Intent();
            dt01700intent.setClass(DT00700.this, DT01700.class);
            dt01700intent.putExtra("params", str.toString());
            startActivity(dt01700intent);
        }
    }

    /**
     * Opens DT00800 for the tapped train. The page's year, month and day become a yyyyMMdd date,
     * with month 3 and day 7 giving year + "0307"; the callback argument is only logged.
     */
    @JavascriptInterface
    public void clickBtnStation(String params,String callback){
        Log.v(TAG,"invoke clickBtnStation() by javascript") ;
        Log.v(TAG,"[jsParams]"+params+","+callback) ;
        Map<String,String> jsNarrowParams = CommonUtility.getParamtersMap(params);
        String trainId = jsNarrowParams.get("trainid");
        String year = jsNarrowParams.get("year");
        String month = jsNarrowParams.get("month");
        String day = jsNarrowParams.get("day");

        String date = year + CommonUtility.addZero(Integer.parseInt(month),2) + CommonUtility.addZero(Integer.parseInt(day),2);

        StringBuilder str = new StringBuilder();
        str.append("gamenid") ;
        str.append("=") ;
        str.append("DT00800") ;
        str.append("&") ;
        str.append("trainid") ;
        str.append("=") ;
        str.append(trainId) ;
        str.append("&") ;
        str.append("date") ;
        str.append("=") ;
        str.append(date) ;

        Log.v(TAG,"[params]"+str.toString());
        Intent dt00800intent = new Intent();
        dt00800intent.setClass(DT00700.this, DT00800.class);
        dt00800intent.putExtra("params", str.toString());
        startActivity(dt00800intent);

    }
    /**
     * Passes the page's parameter string to DT01100 unchanged and starts it for a result with
     * request code REQUEST_PASS_ROUTE.
     */
    @JavascriptInterface
    public void clickTypeName(String params){
        Log.v(TAG,"invoke clickTypeName() by javascript") ;
        Log.v(TAG,"[jsParams]"+params) ;

        Intent mIntent = new Intent();
        mIntent.setClass(DT00700.this, DT01100.class);
        mIntent.putExtra("params", params);
        mIntent.putExtra(KEY_MENU, FROM_DT00700);
        startActivityForResult(mIntent, REQUEST_PASS_ROUTE);
    }

    /**
     * Request code for DT01100. As an instance field it is set when the activity is constructed,
     * before any page callback can read it.
     */
    private final int REQUEST_PASS_ROUTE = 1;

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Saves a bookmark titled with the hint text plus the station name. It stores the station id
     * and the selected count with 本 removed, which init reads back as ekiid and trainnum.
     */
    @Override
    protected void onClickBookmark() {
        Log.v(TAG, "invoke onClick() on btnBookMark") ;
        if (jse00700dto == null) {
            return;
        }
        int ekiId = preEkiId;
        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        String trainNum = ((String)spinner.getSelectedItem()).replace("本", "");
        Bookmark item = new Bookmark("DT00700");
        item.setBrief(getString(R.string.dt00700_bookmarkHint)+ jse00700dto.ekiJoho.getName());
        item.setInfo("gamenid=DT00700&ekiid="+ekiId+"&trainnum="+trainNum);
        CommonUtility.saveBookmark(this,  getString(R.string.dt00700_bookmarkHint)+ jse00700dto.ekiJoho.getName(), item);
    }

    @Override
    protected void onClickSetting() {
        if (!lockFlg) {
            lockFlg = true;
            Intent intent = new Intent();
            intent.setClass(DT00700.this, DT00300.class);
            startActivity(intent);
        }
    }

    /**
     * On every pause after a successful load, appends a history entry with the hint and station
     * name, the screen id, "gamenid=DT00700&ekiid=…&time=…" and the current date. When preTime is
     * empty, the current time is used as yyyyMMddHHmm.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (jse00700dto == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("gamenid") ;
        sb.append("=") ;
        sb.append("DT00700") ;
        sb.append("&") ;
        sb.append("ekiid") ;
        sb.append("=") ;
        sb.append(preEkiId) ;
        sb.append("&") ;
        String timeStr;
        if (CommonUtility.isEmpty(preTime)) {
            timeStr = CommonUtility.getFormatString(new Date(),"yyyyMMddHHmm");
            sb.append("time") ;
            sb.append("=") ;
            sb.append(timeStr);
        } else {
            sb.append("time") ;
            sb.append("=") ;
            sb.append(preTime);
        }
        CommonUtility.writeFile(this, R.string.Comm_DT00700_History_File, new String[] { getString(R.string.dt00700_bookmarkHint)+ jse00700dto.ekiJoho.getName() ,"DT00700",sb.toString(), CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND,15);
    }
    /**
     * Returning to this screen clears lockFlg, so the navigation buttons and page links work
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lockFlg = false;
    }

    @Override
    protected void onDestroy() {
        // Stops a pending 20-second timeout so it does not post its error message after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }

    /**
     * ArrayAdapter whose count and items come from its own datas array. A null array counts as 0,
     * and setData swaps the array and tells the list to redraw.
     */
    class ActvAdapter extends ArrayAdapter<String> {

        public String[] datas;

        public ActvAdapter(Context context, int textViewResourceId,
                           int txtViewResourceId, String[] datas) {
            super(context, textViewResourceId, txtViewResourceId, datas);

            this.datas = datas;
        }

        @Override
        public int getCount() {
            if(datas == null) {
                return 0;
            } else {
                return datas.length;
            }
        }

        public void setData(String[] datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }
    }

    /**
     * Wheel adapter with optional per-item colours. Each textColors entry is an RGB triple turned
     * into a colour with the given alpha, and a null list gives black. state sets the text width:
     * 18 dp for HOUR, 150 dp for DATE, unchanged for any other state.
     */
    class WheelViewAdpaters extends AbstractWheelTextAdapter {

        public String[] datas;

        public Constants.Seniparams.DateStatus state;

        public List<Integer[]> textColors;

        protected WheelViewAdpaters(Context context, String[] datas,List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
            this.state = Constants.Seniparams.DateStatus.DATE;
        }
        protected WheelViewAdpaters(Context context, String[] datas,Constants.Seniparams.DateStatus status) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
            this.state = status;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index];
        }

        public int getItemColor(int index,int alpha) {
            if(textColors == null) {
                return Color.BLACK;
            } else {
                Integer[] c = textColors.get(index);
                return Color.argb(alpha,c[0],c[1],c[2]);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView text = (TextView)view.findViewById(R.id.text1);
            if(state == Constants.Seniparams.DateStatus.HOUR) {
                text.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(),18);
            } else if(state == Constants.Seniparams.DateStatus.DATE){
                text.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(),150);
            }
            text.setTextColor(getItemColor(index,255));
            text.setText(getItemText(index));
            return view;
        }
    }

    /**
     * Same as WheelViewAdpaters but without a width per state; item text and colour come from
     * datas and the optional RGB triples.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {

        public String[] datas;

        public List<Integer[]> textColors;

        protected WheelViewAdpater(Context context, String[] datas,List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
        }
        protected WheelViewAdpater(Context context, String[] datas) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index];
        }

        public int getItemColor(int index,int alpha) {
            if(textColors == null) {
                return Color.BLACK;
            } else {
                Integer[] c = textColors.get(index);
                return Color.argb(alpha,c[0],c[1],c[2]);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView text = (TextView)view.findViewById(R.id.text1);
            text.setTextColor(getItemColor(index,255));
            text.setText(getItemText(index));
            return view;
        }
    }
}
