/*
 * Runs a route-search screen: a form of stations, date, search type and options sits above a
 * WebView that shows the results page built by a server CGI. init reads a query string (from the
 * intent or an argument) into the pre* fields, fills the form, wires the listeners and starts the
 * first search at once. showResult turns the form into a query and loads it. The WebView callbacks
 * handle the busy spinner, a 20-second timeout and, when the page is not an error page, saving
 * station and search history. The page calls back into the activity through the "android"
 * JavaScript interface to resize, scroll, search again earlier or later, or open other screens.
 * The dates on offer come from the list that requestRiyohi loads into jsec0001dto, which both the
 * date dialog and setBtnSearchDate read.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.BookmarkAdapter;
import jp.co.zallador.digitaljrtimetablesp.common.Constants.Seniparams;
import jp.co.zallador.digitaljrtimetablesp.common.Constants.Seniparams.DateStatus;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00100DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.BookmarkSaveListener;
import jp.co.zallador.digitaljrtimetablesp.ui.InstantAutoCompleteTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;
import jp.co.zallador.digitaljrtimetablesp.utils.AppUtils;
import jp.co.zallador.digitaljrtimetablesp.utils.IEkiClickListener;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Implements OnClickListener only for the expand/collapse header row; every other control gets its
 * own anonymous listener.
 */
public class DT00611_18 extends SearchBaseActivity implements OnClickListener {
    // ログ用タグ
    public static final String TAG = DT00611_18.class.getName();

    /**
     * Set to this activity in initComponents; the handlers and JavaScript callbacks use it from
     * then on.
     */
    private Context context;
    /**
     * Outer scroll view. The WebView is resized to the full height of its content, so the page is
     * scrolled by scrolling this view and not the WebView.
     */
    private ScrollView sv;
    private WebView webView;
    /**
     * Saved station names read from the station history file. They are reloaded in onResume and
     * after each successful search, and offered in the dropdown when a station field is empty.
     */
    private String[] historyLst;

    private InstantAutoCompleteTextView actvDepEki;
    private ImageButton btnExchangeEki;
    private InstantAutoCompleteTextView actvArvEki;
    private InstantAutoCompleteTextView actvPassEki01;
    private InstantAutoCompleteTextView actvPassEki02;
    private InstantAutoCompleteTextView actvPassEki03;

    private Button btnClear;
    private Button btnClear2;

    private Button btnSearchDate;
    private Button btnSearch;
	private RadioGroup rgSearchType;
	private Switch cbJR;
	private Switch cbShitetsu;
	private Spinner spDisplayOrder;
	private Spinner spTransferTime;
	private Spinner spResultCount;
	private Spinner spFaretype;

    /**
     * Filled from the incoming query string in init; bindInitEvents copies them into the form
     * controls.
     */
    private String preDepNode;
    private String preArvNode;
    private String preViaNode01;
    private String preViaNode02;
    private String preViaNode03;
    /**
     * Also overwritten by the before/after callbacks, which force arrival or departure before
     * searching again.
     */
    private String preSearchType;
    private String preShinkansen;
    private String preBus;
    private String preShip;
    private String preExpress;
    private String preNozomi;
    private String prePrivately;
    private String preJr;
    private String preAirplane;
    private String preSort;
    private String preTransfer;
    private String preMaxRoute;
    private String preNearexpress;
    private String preFaretype;
	private String preYear;
	private String preMonth;
	private String preDay;
	private String preHour;
	private String preMinute;
	private String preShindai;
	/**
	 * Chooses between the two result endpoints in showResult. Defaults to "ja", is replaced by
	 * clickLanguage, and is appended to saved history and bookmarks.
	 */
	private String preLang;
	/**
	 * Timeout timer for the current load. It is recreated on each page start and cancelled on
	 * finish, on error and in onDestroy.
	 */
	private Timer timer;
	/**
	 * Keeps to one error message per load. The error and timeout paths set it, showResult resets
	 * it, and while it is set onPageFinished leaves the WebView hidden.
	 */
	private boolean showError = false;
    /**
     * Derived from the page title by the chrome client; when true, onPageFinished skips saving
     * history.
     */
    private boolean isErrorPage = false;
    private String riyoHistoryStr;
    private boolean showProgressBar = false;
    
    /**
     * Filled only when the result URL carries user info, and handed to HTTP auth challenges by the
     * WebView client.
     */
    private String username;
	private String password;
    
    private LinearLayout webviewLayout;
	/**
	 * Spinner shown in place of the WebView while a page loads; null means none is on screen.
	 */
	private ProgressBar mBusyIndicator;

    /**
     * Field whose last text change came from picking a dropdown item, so afterTextChanged skips
     * one suggestion request for it. The delete key or the next change clears it.
     */
    private InstantAutoCompleteTextView fromSuggestion;
    /**
     * Date list from the JSEC0001 response; it stays null until a response without an error is
     * parsed.
     */
    private JSEC0001DTO jsec0001dto;

	/**
	 * Cleared while the code itself rewrites station fields (swap, clear), so the focus and text
	 * listeners neither open dropdowns nor fetch suggestions.
	 */
	private boolean showingFlg = true;
    private ListView lvBookmark;

    /**
     * One adapter per station field, so each dropdown can hold different data at the same time.
     */
    private ActvAdapter focusAdapter1;
    private ActvAdapter focusAdapter2;
    private ActvAdapter focusAdapter3;
    private ActvAdapter focusAdapter4;
    private ActvAdapter focusAdapter5;
    private Map<String, String> preParamsMap;

    /**
     * Dropdown height in rows when a list has more than five entries; with a 48 px row the height
     * is (int)(48 * 2.3) = 110 px.
     */
    private float adapterRowSize = 2.3f;

    private View viewExpand;
    private ImageView imvToggleIcon;
    /**
     * Destination of the asynchronous suggestion reply: the adapter and field of the last request,
     * read by handlerNs.
     */
    private ActvAdapter focusAdapter;
    private InstantAutoCompleteTextView focusActv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout id and inflates it.
        super.onCreate(savedInstanceState, R.layout.dt00611_18);
        // Null makes init take its query string from the intent extra "params".
        init(null);
    }

    /**
     * Appends a usage-history record for the search just started. The record is the query with
     * faretype keys renamed to init_faretype and os_type=4 appended, stored next to the current
     * formatted time.
     */
    private void saveRiyoHistory(String showParams) {

        showParams = showParams.replace("faretype","init_faretype");

        StringBuilder sb = new StringBuilder(showParams);
        // OS種別
        sb.append("&").append("os_type").append("=").append("4");

        Log.v("DT00601RIYO",sb.toString());

        String[] history = {
        		sb.toString(),
                CommonUtility.getCurrentFormatDate2()
        };

        // MODE_APPEND keeps the earlier records in the file.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, history, MODE_APPEND);
    }

    /**
     * Builds the screen from a query string. It parses the string into preParamsMap, supplies
     * defaults for missing values, builds the controls, binds the listeners and runs the first
     * search. Order matters: bindInitEvents loads historyLst, which bindEkiInputEvents reads right
     * after.
     */
    private void init(String params) {

        setActiveHeaderMenu(true, false, true, true, true);

        super.checkValid();

        viewExpand = findViewById(R.id.lnExpand);
        imvToggleIcon = (ImageView)findViewById(R.id.imvToggleIcon);

        ((View)findViewById(R.id.lnClickExpand)).setOnClickListener(this);

        String showParams = "";
        Intent intent = getIntent();

        // A null or empty argument falls back to the intent extra.
        if (params == null || params.equals("")) {
            showParams = intent.getStringExtra("params");
        }else{
            showParams = params;
        }

        // A key missing from the query gives a null entry; the defaults below cover the date, the
        // time, the search type and the language.
        preParamsMap = CommonUtility.getParamtersMap(showParams);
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
        preBus = preParamsMap.get("bus");
        preShip = preParamsMap.get("ship");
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
        
        Calendar calendar = Calendar.getInstance();
        // Date and time fall back to now independently. Calendar months are 0-based, hence the +1;
        // for example, MONTH 0 gives "1".
        if (CommonUtility.isEmpty(preYear)) {
        	preYear = calendar.get(Calendar.YEAR) + "";
        	preMonth = (calendar.get(Calendar.MONTH) + 1) + "";
        	preDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
        }
        if (CommonUtility.isEmpty(preHour)) {
        	preHour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        	preMinute = calendar.get(Calendar.MINUTE) + "";
        }
        if (CommonUtility.isEmpty(preSearchType)) {
            preSearchType = "departure";
        }
        if (CommonUtility.isEmpty(preLang)) {
			preLang = "ja";
		}
        // The controls must be looked up before the bind methods attach listeners to them.
        initComponents();
        
        bindInitEvents();
		bindEkiInputEvents();
		bindDateSetEvents();
		bindSearchEvents();
		bindOtherEvents();
        
        // The first search runs straight away with the form as filled. Null date and type make
        // createApiParams read the date button and the radio group.
        showResult(preLang, null, null);

    }

	/**
	 * Rebuilds the bookmark list for this screen type. Tapping an entry restarts this activity
	 * with the bookmark's query plus today's date and the current time.
	 */
	private void bookmarkErea() {
		List<Map<String, Object>> bookmarkData = AppUtils.getBoomarkDataByType(this, "DT00611_18");
		lvBookmark = (ListView) findViewById(R.id.lvBookMark);
		 final BookmarkAdapter adapter = new BookmarkAdapter(this, bookmarkData, getResources().getString(R.string.dt01300_611_18));
		lvBookmark.setAdapter(adapter);
		lvBookmark.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != webView) {
					
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					
					String[] dataString = CommonUtility.getFormatString(calendar.getTime(), "H:mm").split(":");
					
					// Rows map to bookmarkData in reverse order: with 4 bookmarks, row 0 reads
					// index 3. Month and day are zero-padded, while hour and minute come from
					// splitting now formatted as "H:mm".
					String bmParams = bookmarkData.get(adapter.getCount() - 1 - position).get("info") + "&year=" + String.valueOf(year) +
							"&month=" + String.format("%1$02d", (month))  + "&day=" + String.format("%1$02d", day) +
							"&hour=" + dataString[0] + "&minute=" + dataString[1];
	                // The activity's own intent is reused with CLEAR_TOP and previousGamenID
	                // "DT00610_18", so the new instance takes the branch in bindInitEvents that
	                // builds the date label from the query.
	                final Intent intent = getIntent();
	                intent.putExtra("params", bmParams);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("previousGamenID", "DT00610_18");
	    			// Whether the date counts as a holiday is read from the date button's text at
	    			// the moment of the tap.
	    			if (btnSearchDate.getText().toString().contains("祝")) {
						intent.putExtra("public_holiday", true);
					}
	                finish();
	                startActivity(intent);
				}
			}
		});
		CommonUtility.setListViewScrollable(lvBookmark);
	}

	/**
	 * Looks up the controls, fills the four spinners from string arrays and configures the
	 * WebView. Spinner positions are read back by getDisplayOrder, getTransferTime, getFaretype
	 * and the max_route checks, so the array order has to match those mappings.
	 */
	private void initComponents() {
    	setHeaderTitle(R.string.dt00611_18_title);
    	context = this;
    	webviewLayout = (LinearLayout) findViewById(R.id.webviewLayout);
		actvDepEki = (InstantAutoCompleteTextView) findViewById(R.id.actvDepEki);
		btnExchangeEki = (ImageButton) findViewById(R.id.btnExchangeEki);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear2 = (Button) findViewById(R.id.btnClear2);
		actvArvEki = (InstantAutoCompleteTextView) findViewById(R.id.actvArvEki);
		actvPassEki01 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki01);
		actvPassEki02 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki02);
		actvPassEki03 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki03);

		btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        // The search button becomes a green re-search button on this screen.
        btnSearch.setText("再検索");
        btnSearch.setBackgroundResource(R.drawable.btn_bg_green);

        rgSearchType = (RadioGroup) findViewById(R.id.rgSearchType);
        cbJR = (Switch) findViewById(R.id.cbJR);
        cbShitetsu = (Switch) findViewById(R.id.cbShitetsu);
        
        spDisplayOrder = (Spinner) findViewById(R.id.spDisplayOrder);
        String[] strings = getResources().getStringArray(R.array.dt00600_display_order_array);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDisplayOrder.setAdapter(aa);
		
		spTransferTime = (Spinner) findViewById(R.id.spTransferTime);
		strings = getResources().getStringArray(R.array.dt00600_transfer_time_array);
		aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTransferTime.setAdapter(aa);
		
		spResultCount = (Spinner) findViewById(R.id.spResultCount);
		strings = getResources().getStringArray(R.array.dt00600_display_count_array);
		aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spResultCount.setAdapter(aa);
		
		spFaretype = (Spinner) findViewById(R.id.spFaretype);
		strings = getResources().getStringArray(R.array.dt00600_fare_type_array);
		aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFaretype.setAdapter(aa);

		sv = (ScrollView) findViewById(R.id.sv);
        webView = (WebView) findViewById(R.id.webview);
		// A wide viewport plus overview mode fits the page's width into the view.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
        // 5.0 版本以上
        if (Build.VERSION.SDK_INT >= 21) {
        	// API 21 and later block mixed content by default; compatibility mode lets the page
        	// load some http resources.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Cache and history are cleared so each screen instance starts without stored pages.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
    	// Exposes every @JavascriptInterface method of this activity to page scripts under the
    	// name "android". These calls arrive off the UI thread, which is why they hand their view
    	// work to runOnUiThread or webView.post.
    	webView.addJavascriptInterface(this, "android");
    	webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Loads the station history, requests the date list, copies the parsed values into the form
	 * and installs the WebView clients that drive loading, errors and history saving.
	 */
	private void bindInitEvents() {
    	historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
    	
    	// The date list is what setBtnSearchDate below and the date dialog read.
    	requestRiyohi();
    	
    	actvDepEki.setText(preDepNode);
		actvArvEki.setText(preArvNode);
		
		actvPassEki01.setText(preViaNode01);
		actvPassEki02.setText(preViaNode02);
		actvPassEki03.setText(preViaNode03);
		
		String previousGamenID = getIntent().getStringExtra("previousGamenID");
		// When coming from a bookmark (DT00610_18), the date and time come from the query;
		// otherwise the button is set to now through the date list.
		if (null != previousGamenID && previousGamenID.equals("DT00610_18")) {
	        
			Calendar currentDate = Calendar.getInstance();
			// Integer.parseInt needs the date and time fields to be numeric; init fills them with
			// the current values when they are absent.
			currentDate.set(Calendar.YEAR, Integer.parseInt(preYear));
			currentDate.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
			currentDate.set(Calendar.DATE, Integer.parseInt(preDay));
			currentDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
			currentDate.set(Calendar.MINUTE, Integer.parseInt(preMinute));
			
			String btnShowDay = "";
			if (getIntent().getBooleanExtra("public_holiday", false)) { // 祝日の場合
				btnShowDay = CommonUtility.getFormatString(currentDate.getTime(), "yyyy年M月d日(祝)");
			} else {
				btnShowDay = CommonUtility.getFormatYMDE(currentDate.getTime(), "yyyy年M月d日");
			}
			btnSearchDate.setText(btnShowDay + " " + CommonUtility.getFormatString(currentDate.getTime(), "H:mm"));
			
	    	String studyStr = btnSearchDate.getText().toString();
			// Colour follows the label: red for a holiday or Sunday, blue for Saturday and black
			// otherwise, the same scheme the date dialog uses.
			if(studyStr.contains("祝") || studyStr.contains("(日)")) {
		    	btnSearchDate.setTextColor(Color.RED);
		    } else {
		    	if (studyStr.contains("土")) {
		    		btnSearchDate.setTextColor(Color.BLUE);
				} else {
					btnSearchDate.setTextColor(Color.BLACK);
				}
		    }
		} else {
			setBtnSearchDate(null);
		}

        // Radio children 0 to 3 stand for departure, arrival, firsttrain and any other value, in
        // the layout's order.
        if ("departure".equals(preSearchType)) {
            ((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);
        } else if ("arrival".equals(preSearchType)) {
            ((RadioButton) rgSearchType.getChildAt(1)).setChecked(true);
        } else if ("firsttrain".equals(preSearchType)) {
			((RadioButton) rgSearchType.getChildAt(2)).setChecked(true);
		} else {
			((RadioButton) rgSearchType.getChildAt(3)).setChecked(true);
		}

		// Only the exact value "on" checks a switch; null or any other value leaves it off.
		if ("on".equals(preJr)) {
            cbJR.setChecked(true);
        } else {
            cbJR.setChecked(false);
        }
		if ("on".equals(prePrivately)) {
            cbShitetsu.setChecked(true);
        } else {
            cbShitetsu.setChecked(false);
        }
		
		spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
        spTransferTime.setSelection(getTransferTimePos(preTransfer));
        // "5" selects position 1 (five routes); anything else selects position 0 (three), which
        // matches the max_route mapping in createApiParams.
        if ("5".equals(preMaxRoute)) {
            spResultCount.setSelection(1);
        } else {
            spResultCount.setSelection(0);
        }
		// "ticket" selects position 1; any other value, including an absent one, selects position
		// 0 (ic).
		if ("ticket".equals(preFaretype)) {
            spFaretype.setSelection(1);
        } else {
            spFaretype.setSelection(0);
        }
		// A title containing the search-error text marks a server error page, and isErrorPage then
		// keeps onPageFinished from saving history.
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
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Answers the HTTP auth challenge with the credentials taken from the URL in
                // showResult; both stay null when the URL carried none.
                handler.proceed(username, password);
            }
            
            @Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// エラーなら通信中画面非表示
				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}

				// Stops the pending timeout so it cannot raise a second message for the same load.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// showError keeps the message to one per load even when several errors are
				// reported.
				if (!showError) {
					webView.setVisibility(View.GONE);
					CommonUtility.showErrorMessage(DT00611_18.this, R.string.Message_M0007);
                    showError = true;
				}
			}
            
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Only one spinner exists at a time, and later starts within the same load reuse
				// it. It is added 500 dp tall and centred, while the WebView is hidden.
				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(DT00611_18.this, null,android.R.attr.progressBarStyle);
					mBusyIndicator.setIndeterminate(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtility.dip2px(context, 500));
					params.gravity = Gravity.CENTER;
					webviewLayout.addView(mBusyIndicator, params);
					webView.setVisibility(View.GONE);
					showProgressBar = true;
				}

				// Any earlier timer is cancelled so that only the latest load has a timeout.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = "";
						timeoutHandler.sendMessage(msg);
					}
				};

				// After 20000 ms (20 s) with no finish or error, the task posts to timeoutHandler.
				// The handler runs on the main thread, which a Timer thread cannot touch views
				// from.
				timer.schedule(tt, 20000l);
			}
            
            @Override
			public void onPageFinished(WebView view, String url) {

            	// 少し遅らせてから、挿入したJavaScriptでページの高さをネイティブに返す
			    (new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 300 ms after the finish so the page has laid out. The script passes
						// the body height back to resize, and scrolling to 0 shows the form at the
						// top again.
						webView.loadUrl("javascript:android.resize(document.body.getBoundingClientRect().height, window.devicePixelRatio)");
						sv.scrollTo(0,0);
					}
				}, 300);

            	super.onPageFinished(view, url);
                // When an error message is already shown, the WebView stays hidden.
                if (!showError) {
                    webView.setVisibility(View.VISIBLE);
                }

				if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
					webviewLayout.removeView(mBusyIndicator);
					mBusyIndicator = null;
					showProgressBar = false;
				}
				
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}

                // Only a page that is not an error page records station and search history, so
                // failed searches stay out of both lists.
                if (!isErrorPage) {
					saveEkiHistory();
					saveHistory();
				}
                
            }
            
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link whose URL contains "redirect" is handed to an external viewer instead
				// of loading in the WebView.
				if (url.contains("redirect")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}else{
                    return super.shouldOverrideUrlLoading(view, url);
				}
			}
        });
	}

	/**
	 * Gives each of the five station fields its own adapter backed by the history, a one-character
	 * threshold and a dropdown height based on the history size, then installs the shared
	 * listeners.
	 */
	private void bindEkiInputEvents() {

		focusAdapter1 = new ActvAdapter(this, R.layout.my_dropdown_item, R.id.text1, historyLst);
		focusAdapter2 = new ActvAdapter(this, R.layout.my_dropdown_item, R.id.text1, historyLst);
		focusAdapter3 = new ActvAdapter(this, R.layout.my_dropdown_item, R.id.text1, historyLst);
		focusAdapter4 = new ActvAdapter(this, R.layout.my_dropdown_item, R.id.text1, historyLst);
		focusAdapter5 = new ActvAdapter(this, R.layout.my_dropdown_item, R.id.text1, historyLst);

		// Suggestions start after a single typed character.
		actvDepEki.setThreshold(1);
		actvArvEki.setThreshold(1);
		actvPassEki01.setThreshold(1);
		actvPassEki02.setThreshold(1);
		actvPassEki03.setThreshold(1);

        // More than five history entries cap the dropdown at 2.3 rows; five or fewer let it wrap
        // its content.
        if(historyLst.length > 5){
            actvDepEki.setDropDownHeight((int)((float)CommonUtility.getItemHeight(this) * adapterRowSize));
            actvArvEki.setDropDownHeight((int)((float)CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki01.setDropDownHeight((int)((float)CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki02.setDropDownHeight((int)((float)CommonUtility.getItemHeight(this) * adapterRowSize));
            actvPassEki03.setDropDownHeight((int)((float)CommonUtility.getItemHeight(this) * adapterRowSize));

            Log.v(TAG,CommonUtility.getItemHeight(this)+"");
        }else{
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
		bindTextChangeEvents(actvArvEki, focusAdapter2); // 到着駅

		bindTextChangeEvents(actvPassEki01, focusAdapter3); // 経由駅01
		bindTextChangeEvents(actvPassEki02, focusAdapter4); // 経由駅02
		bindTextChangeEvents(actvPassEki03, focusAdapter5); // 経由駅03

    }

    /**
     * Wires one station field. A tap or focus on an empty field shows the history, typing asks the
     * server for suggestions for that field, and picking an item marks the field so the resulting
     * text change sends no further request.
     */
    private void bindTextChangeEvents(final InstantAutoCompleteTextView actv, final ActvAdapter adapter) {
		actv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

                Log.v(TAG, "invoke onClick() on actv");
				// A field that already holds text does not open the history list on a tap.
				if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				if (historyLst.length > 0) {
					adapter.setData(historyLst);

                    if(historyLst.length > 5){
                        actv.setDropDownHeight((int)((float)CommonUtility.getItemHeight(context) * adapterRowSize));
                        Log.v(TAG,CommonUtility.getItemHeight(context)+"");
                    }else{
                        actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
					actv.showDropDown();
				}
			}
		});
		actv.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                Log.v(TAG, "invoke onFocusChange() on actv");

                if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				// Focus changes during a programmatic swap or clear are ignored.
				if (!showingFlg) return;
				if (hasFocus && historyLst.length > 0) {
					adapter.setData(historyLst);
                    if(historyLst.length > 5){
                        actv.setDropDownHeight((int)((float)CommonUtility.getItemHeight(context) * adapterRowSize));
                        Log.v(TAG,CommonUtility.getItemHeight(context)+"");
                    }else{
                        actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
					actv.showDropDown();
				}
			}
		});

		actv.setOnKeyListener(new OnKeyListener() {
            @Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete clears the pick marker, so the next change counts as typing.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					fromSuggestion = null;
				}
				// Returning false lets the key reach the field as usual.
				return false;
			}
        });
		
		actv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
                Log.v(TAG, "invoke afterTextChanged() on actv");

                if (!showingFlg) return;
				// An emptied field goes back to the history list and sends no request to the
				// server.
				if (CommonUtility.isEmpty(actv.getText().toString())) { // テキストが空の場合
					if (historyLst.length > 0) {
						adapter.setData(historyLst);

                        if(historyLst.length > 5){
                            actv.setDropDownHeight((int)((float)CommonUtility.getItemHeight(context) * adapterRowSize));
                            Log.v(TAG,CommonUtility.getItemHeight(context)+"");
                        }else{
                            actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
					}
					
					return;
				}
				
				// A text change that follows a pick in this same field is skipped once; any other
				// change clears the marker and goes on to request suggestions.
				if (fromSuggestion != null  && actv == fromSuggestion) {
					fromSuggestion = null;
					return;
				} else {
					fromSuggestion = null;
				}
				// Records which adapter and field the asynchronous reply belongs to. A request
				// from another field replaces both, and handlerNs writes into whichever pair is
				// current.
				focusAdapter = adapter;
				focusActv = actv;
				requestEkiSuggestion(actv.getText().toString());
			}
		});
		actv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CommonUtility.hideSoftInput(DT00611_18.this, actv);
				// Marks this field as filled from a suggestion; afterTextChanged checks this on
				// its next call.
				fromSuggestion = actv;
			}
		});
		
	}

    /**
     * The date button opens a dialog with three wheels (date, hour, minute) preset from the
     * button's current label; confirming writes "date H:mm" back in the date's colour.
     */
    private void bindDateSetEvents() {
        
        btnSearchDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No dialog opens until a date list without an error has arrived.
				if (null == jsec0001dto || jsec0001dto.riyohiJohos.size() == 0) return;
				
				View contentView = LayoutInflater.from(DT00611_18.this).inflate(R.layout.date_select_dialog_phone, null);
				// セット時間のオプションを生成
				String[] hours = getHours();
				String[] minutes = getMinutes();
				// The label has the form "<date> H:mm", so the part after the first space is the
				// time. For example, "…(月) 9:05" gives hour "9" and minute "05", which match
				// getHours (unpadded) and getMinutes (two digits).
				String[] timeArr = btnSearchDate.getText().toString().split(" ")[1].split(":");
				String currentTime = timeArr[0];
                String currentMinute = timeArr[1];
				
                int position = CommonUtility.getIndex(hours,currentTime);
				
				final WheelView wheelViewHour = (WheelView) contentView.findViewById(R.id.wheelView02);
				wheelViewHour.setVisibleItems(3);
				WheelViewAdpater adapterHour = new WheelViewAdpater(DT00611_18.this, hours, Seniparams.DateStatus.HOUR);
				wheelViewHour.setViewAdapter(adapterHour);
				wheelViewHour.setCurrentItem(position);
				
				// 分
				int positionMinute = CommonUtility.getIndex(minutes, currentMinute);
				
				final WheelView wheelViewMinute = (WheelView) contentView.findViewById(R.id.wheelView03);
				wheelViewMinute.setVisibleItems(3);
				WheelViewAdpater adapterMinute = new WheelViewAdpater(DT00611_18.this, minutes, Seniparams.DateStatus.MINUTE);
				wheelViewMinute.setViewAdapter(adapterMinute);
				wheelViewMinute.setCurrentItem(positionMinute);
				
				// 日付
				String[] dates = new String[jsec0001dto.riyohiJohos.size()];
				List<Integer[]> colors = new ArrayList<Integer[]>();
				for (int i = 0; i < jsec0001dto.riyohiJohos.size(); i++) {
					RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
					dates[i] = riyohiJoho.toString();
					dates[i] = dates[i].replace(" ", "");
					// One RGB triple per date: holiday or Sunday red (255,0,0), Saturday blue
					// (0,0,255), otherwise black. getItemColor turns the triple into an opaque
					// colour.
					Integer[] color = new Integer[3];
					if ("祝".equals(riyohiJoho.getYohi()) ||
							"日".equals(riyohiJoho.getYohi())) {
						color[0] = 255;
						color[1] = 0;
						color[2] = 0;
					}else if ("土".equals(riyohiJoho.getYohi())) {
						color[0] = 0;
						color[1] = 0;
						color[2] = 255;
					}else {
						color[0] = 0;
						color[1] = 0;
						color[2] = 0;
					}
					colors.add(color);
				}
				// Position of the currently shown date in the list, used to preset the date wheel.
				int indexOf = CommonUtility.getIndex(dates, btnSearchDate.getText().toString().split(" ")[0]);
				
				final AlertDialog ad = new AlertDialog.Builder(DT00611_18.this).setCustomTitle(contentView).create();
				// Only the dialog's own buttons close it.
				ad.setCancelable(false);
				ad.show();
				
				final WheelView wheelView = (WheelView) contentView.findViewById(R.id.wheelView01);
				wheelView.setVisibleItems(3);
				final WheelViewAdpater adapter = new WheelViewAdpater(DT00611_18.this, dates, colors);
				wheelView.setViewAdapter(adapter);
				wheelView.setCurrentItem(indexOf);
				
				Button btnSetDate = (Button) contentView.findViewById(R.id.btnSetDate);
				btnSetDate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves the wheels to now: today's formatted date, the current hour
						// unpadded and the minute padded to two digits. For example, 9:05 selects
						// hour index 9 and minute index 5.
						String dateString = CommonUtility.getFormatYMDE(new Date(), "yyyy年M月d日");
						int indexOf = CommonUtility.getIndex(dates, dateString);
						wheelView.setCurrentItem(indexOf);
						
						Calendar calendar = Calendar.getInstance();
						String currentHour = calendar.get(Calendar.HOUR_OF_DAY) + "";
						String currentMinute = CommonUtility.addZero(calendar.get(Calendar.MINUTE), 2);
						int positionHour = CommonUtility.getIndex(getHours(), currentHour);
						wheelViewHour.setCurrentItem(positionHour);
						int positionMinute = CommonUtility.getIndex(getMinutes(), currentMinute);
						wheelViewMinute.setCurrentItem(positionMinute);
					}
				});
				
				Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
				
				Button btnSetting = (Button) contentView.findViewById(R.id.btnSetting);
				btnSetting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds the label as date, a space and hour:minute, for example "…(土)
						// 14:30". This is the shape the dialog and parseYMDEDateString expect, and
						// the label is coloured from the date's triple.
						String text = adapter.getItemText(wheelView.getCurrentItem()).toString() + " " +
								adapterHour.getItemText(wheelViewHour.getCurrentItem()).toString() + ":" +
								adapterMinute.getItemText(wheelViewMinute.getCurrentItem()).toString();
						btnSearchDate.setText(text);
						btnSearchDate.setTextColor(adapter.getItemColor(wheelView.getCurrentItem(), 255));
						ad.dismiss();
					}
				});
			}
		});
	}
    
    /**
     * Departure and arrival are required before searching again; the via stations are optional.
     */
    private void bindSearchEvents() {
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtility.isEmpty(actvDepEki.getText().toString())) {
					CommonUtility.showErrorMessage(DT00611_18.this, R.string.Message_M0009);
					return;
				}
				if (CommonUtility.isEmpty(actvArvEki.getText().toString())) {
					CommonUtility.showErrorMessage(DT00611_18.this, R.string.Message_M0010);
					return;
				}
				
				showResult(preLang, null, null);
			}
		});
	}
    
    private void bindOtherEvents() {
    	
    	btnExchangeEki.setOnClickListener(new OnClickListener() {
			/** 【駅入替】ボタンをクリックした時の処理 */
			@Override
			public void onClick(View v) {
                //入力値の複写をする
                //出発、目的地
				showingFlg = false;
				focusAdapter1.setData(null);
				focusAdapter2.setData(null);
				focusAdapter3.setData(null);
				focusAdapter4.setData(null);
				focusAdapter5.setData(null);
				switchText(actvDepEki, actvArvEki);

				// The via stations are reversed and packed to the front so the route reads
				// backwards: (a,-,c) becomes (c,a,-), (-,b,c) becomes (c,b,-) and (a,b,c) becomes
				// (c,b,a). A single filled field moves to slot 1, while slot 1 alone, or no field,
				// is left as it is.
				boolean[] status = checkPassEkiStatus();
				
				//経由
				if (!status[0] && status[1] && !status[2]) { // 経由駅01-経由駅02
					switchText(actvPassEki01, actvPassEki02);
				} else if (!status[0] && !status[1] && status[2]) { // 経由駅01-経由駅03
					switchText(actvPassEki01, actvPassEki03);
				} else if (status[0] && status[1] && !status[2]) { // 経由駅01-経由駅02
					switchText(actvPassEki01, actvPassEki02);
				} else if (status[0] && !status[1] && status[2]) {
					switchText(actvPassEki01, actvPassEki03);
					switchText(actvPassEki02, actvPassEki03);
				} else if (!status[0] && status[1] && status[2]) {
					switchText(actvPassEki01, actvPassEki03);
				} else if (status[0] && status[1] && status[2]) { // 経由駅01-経由駅02-経由駅03
					switchText(actvPassEki01, actvPassEki03);
				}
				
				showingFlg = true;
			}
		});
		
		// Shared by both clear buttons: btnClear empties departure and arrival, btnClear2 empties
		// the three via fields.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				showingFlg = false;
				if (v.getId() == R.id.btnClear) {
					focusAdapter1.setData(null);
					focusAdapter2.setData(null);
					actvDepEki.setText("");
					actvArvEki.setText("");
				}else if (v.getId() == R.id.btnClear2){
					focusAdapter3.setData(null);
					focusAdapter4.setData(null);
					focusAdapter5.setData(null);
					actvPassEki01.setText("");
					actvPassEki02.setText("");
					actvPassEki03.setText("");
				}
				showingFlg = true;
				
			}
		};
		btnClear2.setOnClickListener(listener);
		btnClear.setOnClickListener(listener);
		
	}
    
    /**
     * Builds the query from the form, or from the given time and type, loads it into the WebView
     * and logs the search to usage history. The parameter preSearchType shadows the field; null
     * means the radio group is read.
     */
    private void showResult(String preLang, Calendar calendar, String preSearchType) {
    	Log.v(TAG, "invoke showResult()");

        String params = createApiParams(calendar, preSearchType);

		// When offline, the results are hidden, a message is shown and nothing is logged.
		if (!CommonUtility.isNetworkAvailable(this)) {
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(this, R.string.Message_M0008);
			return;
		}

		Log.v(TAG, "[params]" + params.toString());
    	// A new load may show an error message again.
    	showError = false;
		String url;
		// "en" selects the English endpoint; any other language uses the default one.
		if ("en".equals(preLang)) {
			url = "https://timetable.example/hyperdia/digital_c/cgi_en/hyperdia2.cgi";
		} else {
			url = "https://timetable.example/hyperdia/digital2_sp/cgi/hyperdia2.cgi";
		}
		// URLに認証情報が含まれる場合は取り出してURLから除く
		if (url.contains("@")) {
            String userInfo = url.substring(url.indexOf("//")+2, url.indexOf("@"));
            username = userInfo.split(":")[0];
            password = userInfo.split(":")[1];
            url = url.replaceAll("(?<=//).*@", "");
        }

		webView.loadUrl(url + "?" + params);

		// The log entry includes the hour and minute.
		saveRiyoHistory(createSearchRouteResultParams(false));
    }

	/**
	 * Asks for the JSEC0001 date list; the response goes to callback001.
	 */
	private void requestRiyohi() {
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001");

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("target", "JSEC0001");
        paramMap.put("type", "0");

        CommonUtility.loadCsv("target=JSEC0001&type=0", callback001);

    }

    /**
     * Sends the partial station name, URL-encoded as UTF-8, with a 20000 ms timeout; the CSV reply
     * goes to handlerNs.
     */
    private void requestEkiSuggestion(String txt) {
        Log.v(TAG, "invoke requestRiyohi() for ns.cgi");

        String url = "http://timetable.example/hyperdia/digital2_sp/cgi/ns.cgi";

        try {
            CommonUtility.requestCsv(this, url, URLEncoder.encode(txt, "utf-8"), 20000, handlerNs, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    CommonUtility.Callback callback001 = new CommonUtility.Callback() {
    	@Override
    	public void invoke(String res) {
    		// Cleared first so that an error response leaves no old list behind; only a parse
    		// without an error is kept.
    		jsec0001dto = null;
    		JSEC0001DTO dto = analyzeJSEC0001Csv(res);
    		
    		if (dto.errorJoho.isError()) {
				return ;
			}

			jsec0001dto = dto;
    	}
	};

	// 通信タイムアウト時の処理
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread when the 20 s timer fires. It does nothing if an error is
			// already shown; otherwise it hides the page, shows the message and removes the
			// spinner.
			if (showError) {
				return;
			}
			showError = true;
			webView.setVisibility(View.GONE);
			CommonUtility.showErrorMessage(DT00611_18.this, getString(R.string.Message_M0007));
			if (mBusyIndicator != null && showProgressBar && !isFinishing()) {
				webviewLayout.removeView(mBusyIndicator);
				mBusyIndicator = null;
				showProgressBar = false;
			}
		}
	};

	Handler handlerNs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An arg1 of 0 means there is no result to show.
			if (msg.arg1 == 0) return;
			Log.v(TAG, "[handlerNs receive csv]\n" + msg.obj.toString());
			String csv = (String) msg.obj;
			String[] datas = csv.split(",");
			// The comma-separated names replace the rows of the last requesting field's adapter.
			// For example, "A,B" gives two rows and a dropdown that wraps its content; more than
			// five names cap it at 2.3 rows.
			if (datas.length > 0 && CommonUtility.isNotEmpty(csv)) {
				focusAdapter.setData(datas);

                if(datas.length > 5){
                    focusActv.setDropDownHeight((int)((float)CommonUtility.getItemHeight(context) * adapterRowSize));
                }else{
                    focusActv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }

			}
		}
	};

    private JSEC0001DTO analyzeJSEC0001Csv(String csv) {
    	String[] lines = csv.split("\n");
		int length = lines.length;
		
		JSEC0001DTO jsec0001dto = new JSEC0001DTO();
		int start = 0, end = 0, type = 0, date = 0;
		for (int i = 0; i < length; i++) {
			String line = lines[i];

			if (i == 1) {
				jsec0001dto.errorJoho = new ErrorJoho(line);
			} else if (i == 2) {
				type = Integer.parseInt(line);
				end = 2 + type;
				start = 2;
			} else if (type > 0 && i > start && i <= end) {
				RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(line);
				jsec0001dto.riyohiTypeJohos.add(riyohiTypeJoho);
			} else if (type > 0 && i == (end + 1)) {
				date = Integer.parseInt(line);
				
				start = i;
				end = i + date;
				// Resetting type turns off the type branches, so every later line falls through to
				// the date branch.
				type = 0;
			} else if (date > 0) {
				RiyohiJoho riyohiJoho = new RiyohiJoho(line);
				jsec0001dto.riyohiJohos.add(riyohiJoho);
			}
		}
		
		return jsec0001dto;
    }
    
    /**
     * Inverse of getDisplayOrder: time gives 0, sum gives 1 and any other value gives 2.
     */
    private int getDisplayOrderPos(String sort) {
    	if ("time".equals(sort)) {
			return 0;
		} else if ("sum".equals(sort)) {
			return 1;
		}
		return 2;
    }
    
    /**
     * Inverse of getTransferTime: normal gives 0, slowly 1, slow 2 and anything else 3 (fast).
     */
    private int getTransferTimePos(String transfer) {
    	if ("normal".equals(transfer)) {
			return 0;
		} else if ("slowly".equals(transfer)) {
			return 1;
		} else if ("slow".equals(transfer)) {
			return 2;
		}
		return 3;
    }
    
    /**
     * Maps the checked radio button's label to the API key by comparing it with the label strings;
     * an unmatched label gives lasttrain. A checked button is needed, and bindInitEvents always
     * checks one.
     */
    private String getSearchType() {
    	String searchType = ((RadioButton) findViewById(rgSearchType.getCheckedRadioButtonId())).getText().toString();
    	if (getString(R.string.dt00600_rbDeparture_txt).equals(searchType)) {
    		searchType = "departure"; // 出発
		} else if (getString(R.string.dt00600_rbArrive_txt).equals(searchType)) {
			searchType = "arrival"; // 到着
		}else if (getString(R.string.dt00600_rbBegin_txt).equals(searchType)) {
			searchType = "firsttrain"; // 始発
		}else{
			searchType = "lasttrain"; // 終電
		}
    	return searchType;
    }
    
    private String getDisplayOrder() {
    	String displayOrder = "";
    	int selectedItemPosition = spDisplayOrder.getSelectedItemPosition();
    	if (selectedItemPosition == 0) {
			displayOrder = "time";
		} else if (selectedItemPosition == 1) {
			displayOrder = "sum";
		} else {
			displayOrder = "transfer";
		}
		return displayOrder;
    }
    
    private String getTransferTime() {
    	String transferTime = "";
    	int selectedItemPosition = spTransferTime.getSelectedItemPosition();
    	if (selectedItemPosition == 0) {
    		transferTime = "normal"; // 普通
		} else if (selectedItemPosition == 1) {
			transferTime = "slowly"; // ゆっくり
		} else if (selectedItemPosition == 2) {
			transferTime = "slow"; // にとれる
		} else {
			transferTime = "fast"; // 最小
		}
		return transferTime;
    }
    
    /**
     * Position 0 means ic; any other position means ticket.
     */
    private String getFaretype() {
    	return spFaretype.getSelectedItemPosition() == 0 ? "ic" : "ticket";
    }
    
    /**
     * Hours 0 to 23 without padding, matching the "H" in the button's time.
     */
    private String[] getHours() {
    	String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = i + "";
        }
        return hours;
    }
    
    /**
     * Minutes 00 to 59 padded to two digits, matching the "mm" in the button's time.
     */
    private String[] getMinutes() {
    	String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
        	minutes[i] = CommonUtility.addZero(i, 2);
        }
        return minutes;
    }

    private void switchText(AutoCompleteTextView first, AutoCompleteTextView second) {
    	// Swaps the texts of two fields; callers clear showingFlg first so the listeners ignore
    	// the change.
    	String tmp = first.getText().toString();
    	first.setText(second.getText().toString());
    	second.setText(tmp);
    }

    // 経由駅01～03の入力有無
    private boolean[] checkPassEkiStatus() {
    	// Indexes 0 to 2 stand for via fields 01 to 03.
    	boolean[] status = new boolean[3];
    	if (CommonUtility.isNotEmpty(actvPassEki01.getText().toString())) {
    		status[0] = true;
    	} else {
    		status[0] = false;
    	}
    	if (CommonUtility.isNotEmpty(actvPassEki02.getText().toString())) {
    		status[1] = true;
    	} else {
    		status[1] = false;
    	}
    	if (CommonUtility.isNotEmpty(actvPassEki03.getText().toString())) {
    		status[2] = true;
    	} else {
    		status[2] = false;
    	}
    	return status;
    }

    /**
     * Turns the form into a SearchResultParams query with the screen id DT00611 and kippu18 set.
     * When withoutTime is true, hour and minute are not assigned, which is what onClickBack asks
     * for.
     */
    private String createSearchRouteResultParams(boolean withoutTime) {
		SearchResultParams params = new SearchResultParams();
		params.gamenid = "DT00611";
		params.dep_node = actvDepEki.getText().toString();
		params.arv_node = actvArvEki.getText().toString();
		params.via_node01 = actvPassEki01.getText().toString();
		params.via_node02 = actvPassEki02.getText().toString();
		params.via_node03 = actvPassEki03.getText().toString();

		// parseYMDEDateString reads the date button label into year, month, day, hour and minute,
		// in that order.
		int[] dataInts = CommonUtility.parseYMDEDateString(btnSearchDate.getText().toString());
		params.year = dataInts[0];
		params.month = dataInts[1];
		params.day = dataInts[2];
		if (!withoutTime) {
			params.hour = dataInts[3];
			params.minute = dataInts[4];
		}

		params.search_type = getSearchType();
		params.shinkansen = false;
		params.airplane = false;
		params.shindai = false;
		params.express = false;
		params.bus = false;
		params.ship = false;
		params.nozomi = false;
		params.jr = cbJR.isChecked();
		params.privately = cbShitetsu.isChecked();
		params.sort = getDisplayOrder();
		params.transfer = getTransferTime();
		params.kippu18 = true;
		if (spResultCount.getSelectedItemPosition() == 0) {
			params.max_route = 3;
		} else {
			params.max_route = 5;
		}
		params.faretype = getFaretype();
		return params.toString();
    }
    
    /**
     * Wheel adapter over a string array. The date form carries one RGB colour per item; the hour
     * and minute forms carry a DateStatus that sets the item width.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {
    	public String[] datas;
    	public List<Integer[]> textColors;
    	public DateStatus state;
		protected WheelViewAdpater(Context context, String[] datas, List<Integer[]> textColors) {
			super(context, R.layout.dialog_item, 0);
			this.datas = datas;
			this.textColors = textColors;
			state = DateStatus.DATE;
		}
		protected WheelViewAdpater(Context context, String[] datas, DateStatus state) {
			super(context, R.layout.dialog_item, 0);
			this.datas = datas;
			this.textColors = null;
			this.state = state;
		}
		
		@Override
		public int getItemsCount() {
			return datas.length;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return datas[index];
		}
		
		/**
		 * f is the alpha; with no colour list, every item is black.
		 */
		public int getItemColor(int index, int f) {
			if (null == textColors) return Color.BLACK;
			Integer[] ins = textColors.get(index);
			return Color.argb(f, ins[0], ins[1], ins[2]);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textView = (TextView) view.findViewById(R.id.text1);
			// Hour items are 18 dp wide and date items 150 dp; minute items keep the layout's
			// width.
			if (state == DateStatus.HOUR) {
				textView.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(), 18);
			} else if (state == DateStatus.DATE) {
				textView.getLayoutParams().width = CommonUtility.dip2px(getApplicationContext(), 150);
			}
			textView.setTextColor(getItemColor(index, 255));
			textView.setText(getItemText(index));
			return view;
		}
	}

    /**
     * Builds the CGI query: UTF-8-encoded stations, the date from calendar or else from the date
     * button, zero-padded month, day, hour and minute, the search type from the argument or else
     * the radio group, and the switch and spinner choices. The other transport flags are fixed to
     * off. Any exception leaves the result empty.
     */
    public String createApiParams(Calendar calendar, String preSearchType) {
        String params = "";

        try {

            String dep_node = URLEncoder.encode(actvDepEki.getText().toString(), "UTF-8");  // e.g. 東京駅
            String arv_node = URLEncoder.encode(actvArvEki.getText().toString(), "UTF-8");  // e.g. 東京駅

			// Empty via fields are dropped so the filled ones are packed forward; for example,
			// text only in field 03 is sent as via_node01.
			ArrayList<String> via_node = new ArrayList<String>();
			if (!CommonUtility.isEmpty(actvPassEki01.getText().toString())) {
				via_node.add(actvPassEki01.getText().toString());
			}
			if (!CommonUtility.isEmpty(actvPassEki02.getText().toString())) {
				via_node.add(actvPassEki02.getText().toString());
			}
			if (!CommonUtility.isEmpty(actvPassEki03.getText().toString())) {
				via_node.add(actvPassEki03.getText().toString());
			}

			int[] dataInts = CommonUtility.parseYMDEDateString(btnSearchDate.getText().toString());
			
			// A calendar's month is 0-based, hence the +1; for example, MONTH 11 gives 12.
			int year = (null != calendar) ? calendar.get(Calendar.YEAR) : dataInts[0];
			int month = (null != calendar) ? calendar.get(Calendar.MONTH) + 1 : dataInts[1];
			
			if (month == 0) {
				month = 12;
			}
			
			int day = (null != calendar) ? calendar.get(Calendar.DAY_OF_MONTH) : dataInts[2];
			int hour = (null != calendar) ? calendar.get(Calendar.HOUR_OF_DAY) : dataInts[3];
			int minute = (null != calendar) ? calendar.get(Calendar.MINUTE) : dataInts[4];
			int max_route = spResultCount.getSelectedItemPosition() == 0 ? 3 : 5;
			
		    StringBuilder param = new StringBuilder();
            param.append("search_target=route");  // 固定値
            param.append("&dep_node="); param.append(dep_node);
            param.append("&arv_node="); param.append(arv_node);
            param.append("&via_node01=");
            if (via_node.size()>0) {
            	param.append(URLEncoder.encode(via_node.get(0), "UTF-8"));
			}
            param.append("&via_node02=");
            if (via_node.size()>1) {
            	param.append(URLEncoder.encode(via_node.get(1), "UTF-8"));
			}
            param.append("&via_node03=");
            if (via_node.size()>2) {
            	param.append(URLEncoder.encode(via_node.get(2), "UTF-8"));
			}
            param.append("&year=");  param.append(year);
            // %1$02d pads to two digits, so 5 becomes "05".
            param.append("&month="); param.append(String.format("%1$02d", (month)));
            param.append("&day=");   param.append(String.format("%1$02d", (day)));
            param.append("&hour=");  param.append(String.format("%1$02d", (hour)));
            param.append("&minute="); param.append(String.format("%1$02d", (minute)));
            if (null != preSearchType && !preSearchType.equals("")) {
				param.append("&search_type=");  param.append(preSearchType);
			} else {
				param.append("&search_type=");  param.append(getSearchType());
			}
            param.append("&search_way=time");
            param.append("&sprexprs=");  param.append(getBooleanString(false));
            param.append("&airplane=");  param.append(getBooleanString(false));
            param.append("&slputr="); param.append(getBooleanString(false));
            param.append("&slpexprs="); param.append(getBooleanString(false));
            param.append("&exprs="); param.append(getBooleanString(false));
            param.append("&bus="); param.append(getBooleanString(false));
            param.append("&ship="); param.append(getBooleanString(false));
            param.append("&utrexprs="); param.append(getBooleanString(false));
            param.append("&sprnozomi="); param.append(getBooleanString(false));
            param.append("&jr="); param.append(getBooleanString(cbJR.isChecked()));
            param.append("&privately="); param.append(getBooleanString(cbShitetsu.isChecked()));
            param.append("&sort="); param.append(getDisplayOrder());
            param.append("&transfer="); param.append(getTransferTime());
            param.append("&max_route="); param.append(max_route);
            param.append("&sum_target=7");
//          18切符 start
            param.append("&nearexpress="); param.append(getBooleanString(false));
            // faretype is always sent as 2, while the spinner's ic/ticket choice goes as
            // init_faretype.
            param.append("&faretype=");  param.append("2");
            param.append("&init_faretype=");  param.append(getFaretype());
            param.append("&18kippu=on");
//          18切符 end
            params = param.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Called from the page; opens DT00700 with gamenid, ekiid and time joined into a query string.
     */
    @JavascriptInterface
    public void clickEkiName(String ekiid,String time){
        Log.v(TAG, "invoke clickEkiName() by javascript");

        StringBuilder sb = new StringBuilder();
        sb.append("gamenid");
        sb.append("=").append("DT00700");
        sb.append("&").append("ekiid");
        sb.append("=").append(ekiid);
        sb.append("&").append("time");
        sb.append("=").append(time);

        Log.v(TAG, "[params]" + sb.toString());

        Intent it = new Intent();
        it.setClass(this, DT00700.class);
        // Class.toString() gives "class " followed by the full class name.
        it.putExtra("previousGamenID", DT00611_18.class.toString());
        it.putExtra("params", sb.toString());

        startActivity(it);

    }

    /**
     * Called from the page; opens DT00800 with the date, train id and both station ids joined into
     * a query string.
     */
    @JavascriptInterface
    public void clickTrainName(String trainid,String date,String ekiid,String dest_ekiid){
        Log.v(TAG, "invoke clickTrain() by javascript");

        StringBuilder sb = new StringBuilder();
        sb.append("gamenid");
        sb.append("=").append("DT00800");
        sb.append("&").append("date");
        sb.append("=").append(date);
        sb.append("&").append("trainid");
        sb.append("=").append(trainid);
        sb.append("&").append("ekiid");
        sb.append("=").append(ekiid);
        sb.append("&").append("dest_ekiid");
        sb.append("=").append(dest_ekiid);

        Log.v(TAG, "[params]" + sb.toString());

        Intent it = new Intent();
        it.setClass(this, DT00800.class);
        it.putExtra("params", sb.toString());

        startActivity(it);

    }

    /**
     * senkuidStr holds id/label pairs separated by full-width commas. The dialog lists the labels,
     * and a tap opens DT00900 for the paired id. For example, "X，L1，Y，L2" shows L1 and L2, and
     * tapping row 1 sends senkuid Y.
     */
    @JavascriptInterface
    public void clickTimetable(String senkuidStr,String trainid,String ekiid,String date,String dest_ekiid){
        Log.v(TAG, "invoke clickTimetable() by javascript");
        final String[] senkuidArr = senkuidStr.split("，");
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dt00601_dialog);
        dialog.setCancelable(false);

        ListView lv = (ListView)dialog.findViewById(R.id.lv);
        SenkuAdapter adapter = new SenkuAdapter(DT00611_18.this, senkuidArr);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                StringBuilder sb = new StringBuilder();
                sb.append("gamenid");
                sb.append("=").append("DT00900");
                sb.append("&").append("senkuid");
                sb.append("=").append(senkuidArr[position*2]);
                sb.append("&").append("date");
                sb.append("=").append(date);
                sb.append("&").append("trainid");
                sb.append("=").append(trainid);
                sb.append("&").append("ekiid");
                sb.append("=").append(ekiid);
                sb.append("&").append("dest_ekiid");
                sb.append("=").append(dest_ekiid);

                Log.v(TAG, "[params]" + sb.toString());

                Intent it = new Intent();
                it.setClass(DT00611_18.this, DT00900.class);
                it.putExtra("params", sb.toString());

                startActivity(it);
                dialog.dismiss();

            }
        });
        TextView btnClose = (TextView)dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();


        Rect r = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(r);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is four fifths of the visible frame's width; a 1080 px frame gives 864 px.
        params.width = r.width()*4/5;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Scrolls the outer view to an offset the page reports in CSS pixels, scaled by
     * devicePixelRatio and rounded up: top 100 at ratio 2.625 gives ceil(262.5) = 263.
     */
    @JavascriptInterface
    public void clickJumpTo(int top, float devicePixelRatio){
    	Log.v(TAG, "invoke clickJumpTo() by javascript");
    	Log.v(TAG, "[top]" + top);
    	runOnUiThread(new Runnable() {
    		public void run() {
    			sv.scrollTo(0, (int) Math.ceil((top * devicePixelRatio)));
    			Log.v(TAG, webView.getHeight() + "-" + webView.getWidth());
    		}
    	});
    }
    
    /**
     * Stores the language for later searches and bookmarks, then runs the search again in it on
     * the UI thread.
     */
    @JavascriptInterface
    public void clickLanguage(String preLang){
    	Log.v(TAG, "invoke clickLanguage() by javascript");
    	this.preLang = preLang;
    	runOnUiThread(new Runnable() {
    		public void run() {
    			showResult(preLang, null, null);
    		}
    	});
    }
    
    /**
     * Scrolls back to the top of the form container.
     */
    @JavascriptInterface
    public void clickResearch(){
    	Log.v(TAG, "invoke clickResearch() by javascript");
    	runOnUiThread(new Runnable() {
    		public void run() {
    			View ll = (View) findViewById(R.id.ll);
    			sv.scrollTo(0, ll.getTop());
    		}
    	});
    }
    
	/**
	 * Merges the current stations into the station history. New names go first (arrival, via 03,
	 * 02, 01, departure), duplicates are collapsed, stored entries that repeat a new name are
	 * removed, and at most 10 entries remain. historyLst is then reloaded.
	 */
	private void saveEkiHistory() {

		String depEki = actvDepEki.getText().toString(); 	// 出発駅
		String arvEki = actvArvEki.getText().toString();	// 到着駅
		String passEki01 = actvPassEki01.getText().toString(); 	// 経由駅１
		String passEki02 = actvPassEki02.getText().toString();  // 経由駅２
		String passEki03 = actvPassEki03.getText().toString(); 	// 経由駅３
		
		List<String[]> ekiLst = new ArrayList<String[]>();

        if (CommonUtility.isNotEmpty(arvEki)) {
            ekiLst.add(new String[]{arvEki});
        }

        // 経由駅３
        if (CommonUtility.isNotEmpty(passEki03)) {
            ekiLst.add(new String[]{passEki03});
        }

        // 経由駅２
        if (CommonUtility.isNotEmpty(passEki02)) {
            ekiLst.add(new String[]{passEki02});
        }

        // 経由駅１
        if (CommonUtility.isNotEmpty(passEki01)) {
            ekiLst.add(new String[]{passEki01});
        }

        // 出発駅
        if (CommonUtility.isNotEmpty(depEki)) {
            ekiLst.add(new String[]{depEki});
        }


		List<String[]> ekiLstTmp = CommonUtility.readFileLst(this, R.string.Comm_EKI_History_File);
		
		// Drops an entry when the same name appears later in the list, so the last occurrence
		// stays; i-- rechecks the index that shifted. For example, [X, Y, X] becomes [Y, X].
		for (int i = 0; i < ekiLst.size() - 1; i++) {
			String regEki = ekiLst.get(i)[0];
			for (int j = i + 1; j < ekiLst.size(); j++) {
				String history = ekiLst.get(j)[0];
				if (history.equals(regEki)) {
					ekiLst.remove(i);
					i--;
					break;
				}
			}
		}
		// Stored entries that equal any new name are removed, so each name appears once.
		for (int i = 0; i < ekiLstTmp.size(); i++) {
			String regEki = ekiLstTmp.get(i)[0];
			for (int j = 0; j < ekiLst.size(); j++) {
				String history = ekiLst.get(j)[0];
				if (history.equals(regEki)) {
					ekiLstTmp.remove(i);
					i--;
					break;
				}
			}
		}

		// 履歴は最大10件
		int length = ekiLstTmp.size();
		// For example, 3 new plus 9 stored is 12, more than 10, so only the first 7 stored entries
		// are kept.
		if (ekiLst.size() + ekiLstTmp.size() > 10 ) {
			length = 10 - ekiLst.size();
		}
		for (int i = 0; i < length; i++) {
			ekiLst.add(ekiLstTmp.get(i));
		}
		// MODE_PRIVATE replaces the file with the merged list.
		CommonUtility.writeFile(this, R.string.Comm_EKI_History_File, ekiLst, MODE_PRIVATE);

		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
	}
    
    /**
     * Called by the script injected in onPageFinished with the body height in CSS pixels. The
     * WebView gets the full screen width and that height times the display density (800 at density
     * 3 gives 2400 px), so the outer scroll view scrolls the whole page.
     */
    @JavascriptInterface
    public void resize(final float height, float ratio){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(
					getResources().getDisplayMetrics().widthPixels,
					(int)(height * getResources().getDisplayMetrics().density)));
			}
		});
    }

	/**
	 * Appends the finished search to the search-history file as a label, the id DT00601, the query
	 * with lang and a timestamp, with a limit argument of 15. It then stores the chosen options in
	 * the settings file.
	 */
	private void saveHistory() {
		SearchResultParams params = new SearchResultParams();
		params.dep_node = actvDepEki.getText().toString();
		params.arv_node = actvArvEki.getText().toString();
		params.via_node01 = actvPassEki01.getText().toString();
		params.via_node02 = actvPassEki02.getText().toString();
		params.via_node03 = actvPassEki03.getText().toString();

		int[] dataInts = CommonUtility.parseYMDEDateString(btnSearchDate.getText().toString());
		params.year = dataInts[0];
		params.month = dataInts[1];
		params.day = dataInts[2];

		params.search_type = getSearchType();
		params.shinkansen = false;
		params.airplane = false;
		params.shindai = false;
		params.express = false;
		params.bus = false;
		params.ship = false;
		params.nozomi = false;
		params.jr = cbJR.isChecked();
		params.privately = cbShitetsu.isChecked();
		params.sort = getDisplayOrder();
		params.transfer = getTransferTime();
		if (spResultCount.getSelectedItemPosition() == 0) {
			params.max_route = 3;
		} else {
			params.max_route = 5;
		}
		params.faretype = getFaretype();

		String info = params.toString() + "&lang=" + preLang;
		Log.v("[params]", info);
		// The label joins the hint text, departure～arrival, the date and the label of the checked
		// search-type radio button.
		String[] data = new String[] {
				getString(R.string.dt00601_18_bookmarkHint) + params.dep_node + "～" + params.arv_node + "＞" + params.getDateStr() + " " + ((RadioButton) findViewById(rgSearchType.getCheckedRadioButtonId())).getText().toString(),
				"DT00601",
				info,
				CommonUtility.getCurrentFormatDate()
		};
		CommonUtility.writeFile(this, R.string.Comm_DT00601_History_File, data, MODE_APPEND, 15);

		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "shinkansen", getBooleanString(params.shinkansen));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "express", getBooleanString(params.express));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "nozomi", getBooleanString(params.nozomi));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "shindai", getBooleanString(params.shindai));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "airplane", getBooleanString(params.airplane));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "jr", getBooleanString(params.jr));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "privately", getBooleanString(params.privately));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "sort", params.sort);
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "transfer", params.transfer);
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "max_route", "" + params.max_route);
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "nearexpress", getBooleanString(params.nearexpress));
		CommonUtility.setStrProperty(this, R.string.Comm_DT00600_18_Setting_File, "faretype", params.faretype);
	}
	
	/**
	 * Hands the form back to the caller as a query without hour and minute, with result code 1.
	 */
	@Override
	protected void onClickBack() {
		final Intent i = new Intent();
		String params = createSearchRouteResultParams(true);
        i.putExtra("previousGamenID", "DT00611_18");
        i.putExtra("params", params);
		setResult(1, i);
		finish();
	}

	/**
	 * Bookmarks the route without a fixed time: the date goes through setDate(null) and the search
	 * type is departure, whatever the form shows. Once the save completes, the bookmark list is
	 * rebuilt.
	 */
	@Override
	protected void onClickBookmark() {
		Log.v(TAG, "invoke onClick() on btnBookMark");
		SearchResultParams params = new SearchResultParams();
		params.gamenid = "DT00611";
		params.dep_node = actvDepEki.getText().toString();
		params.arv_node = actvArvEki.getText().toString();
		params.via_node01 = actvPassEki01.getText().toString();
		params.via_node02 = actvPassEki02.getText().toString();
		params.via_node03 = actvPassEki03.getText().toString();
		params.setDate(null);
		params.search_type = "departure";
		params.shinkansen = false;
		params.airplane = false;
		params.shindai = false;
		params.express = false;
		params.bus = false;
		params.ship = false;
		params.nozomi = false;
		params.kippu18= true;
		params.jr = cbJR.isChecked();
		params.privately = cbShitetsu.isChecked();
		params.sort = getDisplayOrder();
		params.transfer = getTransferTime();
		if (spResultCount.getSelectedItemPosition() == 0) {
			params.max_route = 3;
		} else {
			params.max_route = 5;
		}
		params.faretype = getFaretype();

		String info = params.toString() + "&lang=" + preLang;
		Bookmark entity = new Bookmark("DT00611_18");
		entity.setBrief(getString(R.string.dt00601_18_bookmarkHint) + params.dep_node + "～" + params.arv_node);
		entity.setInfo(info);
		CommonUtility.saveBookmark2(DT00611_18.this
				, getString(R.string.dt00601_18_bookmarkHint) + params.dep_node + "～" + params.arv_node
				, entity
				, new BookmarkSaveListener (){

					@Override
					public void onBookmarkSave()
					{
						bookmarkErea();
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
	protected void onResume() {
		super.onResume();
		// History and bookmarks can change while this screen is in the background, so both are
		// reloaded whenever it returns.
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
		bookmarkErea();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps a pending timeout from reaching this activity after it is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.onDestroy();
	}
	
	private String getBooleanString(boolean is) {
		return (is ? "on" : "off");
	}

    /**
     * Only ever collapses; the icon switches to the expand image.
     */
    public void close_contents(View view) {
        if (view.isShown()) {
            view.setVisibility(View.GONE);
            imvToggleIcon.setImageResource(R.drawable.expand_ic);
        }
    }
    /**
     * Flips the panel's visibility and switches the icon to match.
     */
    public void toggle_contents(View view) {
        if (view.isShown()) {
            view.setVisibility(View.GONE);
            imvToggleIcon.setImageResource(R.drawable.expand_ic);
        } else {
            view.setVisibility(View.VISIBLE);
            imvToggleIcon.setImageResource(R.drawable.collap_ic);
        }
    }

	@Override
	public void onClick(View v) {
	       int viewId = v.getId();
	        switch (viewId) {
		        case R.id.lnClickExpand:
		        	toggle_contents(viewExpand);
		        	break;
	
	        }
	}
	
	public JSE00100DTO analyzeJSE00100Csv(String csv) {
		String[] lines = csv.split("\n");
		ErrorJoho errorJoho = new ErrorJoho(lines[1]);
		
		JSE00100DTO jse00100dto = new JSE00100DTO();
		jse00100dto.errorJoho = errorJoho;
		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
		} else {
			int cou = Integer.valueOf(lines[2]);
			jse00100dto.count = cou;
			jse00100dto.eki = new String[cou];
			for (int i = 0; i < cou; i++) {
				int ind = i + 3;
				String[] datas = lines[ind].split(",", -1);
				jse00100dto.eki[i] = datas[1];
			}
		}
		return jse00100dto;
	}

	@Override
	protected void onTravelGPSClick() {
		// A station picked from the nearby list becomes the departure; the options panel collapses
		// and the view scrolls to the form.
		showNearbyStation(this, new IEkiClickListener() {
			@Override
			public void onEkiClick(String eki) {
				actvDepEki.setText(eki);
                close_contents(viewExpand);

                View ll = (View) findViewById(R.id.ll);
				sv.scrollTo(0, ll.getTop());

			}
		});
	}

	@JavascriptInterface
	public void checkDisplayArrowButton(){

		// The page is asked to show its arrow buttons when the stored remaining-days value is 0 or
		// more, or when now falls inside the stored free period. Times are compared as numbers in
		// the format getCurrentFormatDateYMDHM returns.
		int preKakin_remain_Days = Integer.parseInt(
				CommonUtility.getStrProperty(context
						, R.string.Comm_DT02500_Setting_File
						, context.getString(R.string.dt02500_kakin_remain_Days))
		);

		String preFreeStart = CommonUtility.getStrProperty(
				context
				, R.string.Comm_DT00100_Setting_File
				, context.getString(R.string.Comm_DT00100_freeStart));
		String preFreeEnd = CommonUtility.getStrProperty(
				context
				, R.string.Comm_DT00100_Setting_File
				, context.getString(R.string.Comm_DT00100_freeEnd));

		long now = Long.parseLong(CommonUtility.getCurrentFormatDateYMDHM());
		boolean isFree = false;
		// An empty start value means there is no free period; both ends of the period are
		// inclusive.
		if (CommonUtility.isNotEmpty(preFreeStart)
				&&  Long.parseLong(preFreeStart) <= now && now <= Long.parseLong(preFreeEnd)) {
			isFree = true;
		}

		//描画をしてください
		if( preKakin_remain_Days >= 0 || isFree){
			// webView.post moves the script call onto the UI thread.
			webView.post(new Runnable() {
			  public void run() {
				  webView.loadUrl("javascript:displayArrowButton()");
			  }
			});
		}
	}

	/**
	 * 経路結果一覧から次の列車に乗る為の経路情報を取得するために使用
	 *
	 * @param searchDateydhm 日付、時間
	 */
	@JavascriptInterface
	public void callClickAfterButton(final String searchDateydhm){

		// Searches again as a departure one minute after the given yyyyMMddHHmm time; 23:59
		// becomes 00:00 of the next day, because Calendar.add carries over.
		int[] diff = CommonUtility.parseDateString(searchDateydhm, "yyyyMMddHHmm");
		// GregorianCalendar takes a 0-based month, so 1 is subtracted from the parsed value.
		final Calendar resultCalendar = new GregorianCalendar(diff[0],diff[1] - 1,diff[2],diff[3],diff[4]);

		//1分加える
		resultCalendar.add(Calendar.MINUTE, + 1);

		preSearchType = "departure";

	    runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //ラジオを出発にしてください
                setBtnSearchDate(resultCalendar);
                // The button label, the radio group and the search all take the shifted time and
                // type.
                researchRadioBtn(preSearchType);
                showResult(preLang, resultCalendar, preSearchType);

            }
        });
	}

	/**
	 * 経路結果一覧から前の列車に乗る為の経路情報を取得するために使用
	 *
	 * @param searchDateydhm 日付、時間
	 */
	@JavascriptInterface
	public void callClickBeforeButton(final String searchDateydhm){

		// Mirror of the after button: one minute earlier with search type arrival, so 00:00
		// becomes 23:59 of the previous day.
		int[] diff = CommonUtility.parseDateString(searchDateydhm, "yyyyMMddHHmm");
		final Calendar resultCalendar = new GregorianCalendar(diff[0],diff[1] - 1,diff[2],diff[3],diff[4]);

		//1分減らす
		resultCalendar.add(Calendar.MINUTE, -1);

		preSearchType = "arrival";

	    runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //ラジオを到着にしてください
                setBtnSearchDate(resultCalendar);
                researchRadioBtn(preSearchType);
                showResult(preLang, resultCalendar, preSearchType);
            }
        });
	}

	/**
	 * Uses the same child order as bindInitEvents.
	 */
	private void researchRadioBtn(String preSearchType) {

		//ラジオボタンを再設定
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
	 * Sets the date button from the date-list entry for the calendar's day, or for today when the
	 * calendar is null: the date string, the weekday in brackets and H:mm, coloured by weekday. A
	 * day missing from the list leaves the button unchanged. jsec0001dto must already be loaded.
	 */
	private void setBtnSearchDate(Calendar calendar) {

		int year,month,day;
		if(null == calendar){
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}else{
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			if(month == 0) month = 12;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		//利用日一覧から選択日を探す
		String nowDate = String.valueOf(year) + String.format("%1$02d", month) + String.format("%1$02d", day);
		for (RiyohiJoho riyohiJoho : jsec0001dto.riyohiJohos) {
			String strDate = String.valueOf(riyohiJoho.getYear()) + String.format("%1$02d", riyohiJoho.getMonth()) + String.format("%1$02d", riyohiJoho.getDay());
			if(strDate.equals(nowDate)){
				if(null == btnSearchDate) btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
				btnSearchDate.setText(riyohiJoho.getDateStr() + "(" + riyohiJoho.getYohi() + ") " + CommonUtility.getFormatString(calendar.getTime(), "H:mm"));
				if (riyohiJoho.getYohi().contains("祝") || riyohiJoho.getYohi().contains("日")) {
					btnSearchDate.setTextColor(Color.RED);
				} else if (riyohiJoho.getYohi().contains("土")) {
					btnSearchDate.setTextColor(Color.BLUE);
				} else {
					btnSearchDate.setTextColor(Color.BLACK);
				}
				break;
			}
		}
	}
	
	/**
	 * data holds id/label pairs, so the count is length / 2 rounded down and row pos shows
	 * data[pos*2+1].
	 */
	class SenkuAdapter extends BaseAdapter {

		private String[] data;
		private Context context;

		public SenkuAdapter(Context context, String[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length / 2 ;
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			View cv = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);
			TextView tv = (TextView) cv;
			tv.setText(data[ pos * 2 + 1]);
			return cv;
		}

	}
	
	@JavascriptInterface
	public void getPopupMessage(String senkuId){
		CommonUtility.loadCsv("target=JSE00906&senkuid=" + senkuId, new CommonUtility.Callback() {
			
			@Override
			public void invoke(String res) {
				String[] params = res.split("\n");
				if (params.length < 3) {
					return ;
				}
				if (Integer.parseInt(params[1].split(",")[0]) != 0) {
					return ;
				} else {
					String popupMessage = params[2].split(",")[0];
					popupMessage = popupMessage.replace("%0a", "\n");
					CommonUtility.showErrorMessage(DT00611_18.this, popupMessage);
				}
			}
		});
	}
	
	/**
	 * ArrayAdapter whose rows come from a swappable array; getCount treats null as empty, so
	 * setData(null) hides every row.
	 */
	class ActvAdapter extends ArrayAdapter<String> {

        public String[] datas;

        public ActvAdapter(Context context, int resource, int textViewField, String[] datas) {
            super(context, resource, textViewField, datas);
            this.datas = datas;
        }

        @Override
        public int getCount() {
            if (datas == null) {
                return 0;
            }

            return datas.length;
        }

        public void setData(String[] datas) {
            this.datas = datas;
            // notifyDataSetChanged makes an open dropdown redraw with the new rows.
            this.notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }
    }

	/**
	 * 運行情報画面を開く
	 * @param params
	 */
	@JavascriptInterface
	public void clickUnkoJoho(String params){
	        // Opens DT01100 with the label from the page and a menu marker.
	        Intent intent = new Intent();
	        intent.setClass(this, DT01100.class);
	        intent.putExtra("rn_label", params);
			 intent.putExtra("menu", "form_DT00601");
	        startActivity(intent);
	}
	@JavascriptInterface
	public void copyTextToClipboard(String str)
	{
		// The page sends URL-encoded text, which is decoded as UTF-8, copied and confirmed with a
		// message; a decoding failure returns without copying.
		String decodestr = "";
		try
        {
			decodestr = URLDecoder.decode(str, "UTF-8");
            
        }
        catch (UnsupportedEncodingException e)
        {
        	e.printStackTrace();
            return;
        }
		CommonUtility.copyClipboard(context, decodestr);
        CommonUtility.showErrorMessage(context, R.string.Message_M0078);
	}
	@JavascriptInterface
	public void shareRouteInfoToExternalApp(String check, String text)
	{
		// check is a URI prefix whose scheme picks a required package. For "line" and "twitter"
		// the app must be installed; other schemes open directly. The text is appended to the
		// prefix and opened with ACTION_VIEW.
		String packageName = getPackageName(Uri.parse(check).getScheme());
		if(!"".equals(packageName)) 
		{
			if(!CommonUtility.isInstallApp(context, packageName))
			{
				CommonUtility.showErrorMessage(context, R.string.Message_M0079);
				return;
			}
		}
        Uri uri = Uri.parse(check + text);  
        startActivity(new Intent(Intent.ACTION_VIEW, uri));  
	}

	@JavascriptInterface
	public void displayShareButton()
	{
		// The three scripts are posted to the UI thread and run in the order posted: show the
		// share buttons, then sumSenkuId, then checkDiaInfo.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:displayServiceButton('clipboard');"
						+ "displayServiceButton('mail');"
						+ "displayServiceButton('line');"
						+ "displayServiceButton('twitter');"
						+ "displayShareButton();");
			  }
			});
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:sumSenkuId();");
			  }
			});
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:checkDiaInfo();");
			  }
			});
	}
	private String getPackageName(String scheme)
	{
		// An empty string means the caller does no install check.
		String packageName = "";
		if("line".equals(scheme))
		{
			packageName = getString(R.string.dt00601_packageName_LINE);
		}
		else if("twitter".equals(scheme))
		{
			packageName = getString(R.string.dt00601_packageName_Twitter);
		}
		return packageName;
	}
}
