/*
 * Drives a route-search form with a departure field, an arrival field and up to three via-station
 * fields, plus a date-and-time button, a search-type radio group and option switches and spinners.
 * The form is filled from an incoming params query string, from the saved screen settings or from
 * defaults. Each station field suggests names from a history file, or from a remote suggestion
 * service once text is typed. The selectable dates come from a JSEC0001 reply, and the date dialog
 * stays inert until that reply has loaded. A search serializes the form into a query string, logs
 * it to the usage-history file and starts DT00611_18, whose result can write a route back into the
 * form. The fields showingFlg, fromSuggestion, focusAdapter and focusActv are shared by the
 * listeners to decide when drop-downs open and which field a suggestion reply fills.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.BookmarkAdapter;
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
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;
import jp.co.zallador.digitaljrtimetablesp.utils.AppUtils;
import jp.co.zallador.digitaljrtimetablesp.utils.IEkiClickListener;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

public class DT00610_18 extends SearchBaseActivity implements View.OnClickListener {
	public static String TAG = DT00610_18.class.getName();

	private static final int GETLOCATION_TIMEOUT = 15;

	/**
	 * The five station inputs, in form order: departure, arrival, then via stations 1 to 3.
	 */
	private InstantAutoCompleteTextView actvDepEki, actvArvEki, actvPassEki01,
			actvPassEki02, actvPassEki03;
	private Button btnClear, btnClear2, btnSearchDate, btnSearch;
	private RadioGroup rgSearchType;

	private Switch cbJR, cbShitetsu;
	private Spinner spDisplayOrder, spTransferTime, spResultCount, spFaretype;

	/**
	 * Key/value pairs parsed from the "params" extra. The pre* fields below are copied from it,
	 * and they are read only when it is non-null.
	 */
	private Map<String, String> preParamsMap;
	private String preDepNode, preArvNode, preViaNode01, preViaNode02,
			preViaNode03;
	private String preYear, preMonth, preDay, preHour, preMinute, preSearchType;
	private String preShinkansen, preExpress, preBus, preShip, preNozomi,
			preShindai, preAirplane;
	private String preJr, prePrivately, preSort, preTransfer, preMaxRoute,
			preNearexpress, preFaretype;

	/**
	 * Falls back to "ja" inside the params branch of init() whenever it is still empty there.
	 */
	private String preLang;

	// 履歴データ
	private String[] historyLst;
	/**
	 * Popup created by createHistoryPopupList and dismissed from its own key and item-click
	 * listeners.
	 */
	private PopupWindow historyWin;
	/**
	 * Adapter and field that the next suggestion reply in handlerNs fills. afterTextChanged sets
	 * both right before it sends a request.
	 */
	private ActvAdapter focusAdapter;
	private InstantAutoCompleteTextView focusActv;
	/**
	 * One adapter per station field, in the same order as the actv fields, so that clearing or
	 * refreshing one field's list leaves the others alone.
	 */
	private ActvAdapter focusAdapter1, focusAdapter2, focusAdapter3,
			focusAdapter4, focusAdapter5;
	/**
	 * Set to the field whose suggestion item was just picked. The next non-empty text change in
	 * that same field then clears it and sends no suggestion request. A DEL key press also clears
	 * it.
	 */
	private InstantAutoCompleteTextView fromSuggestion;

	/**
	 * False while code swaps or clears field text, so the focus and text-change listeners neither
	 * open history drop-downs nor send suggestion requests during those setText calls.
	 */
	private boolean showingFlg = true;

	private Context context;

	private View viewExpand;
	private ScrollView sv;

	private ImageView imvToggleIcon;

	private ImageButton btnExchangeEki;

	private ListView lvBookmark;

	/**
	 * Plays the slide_down animation on v. A null view or a failed animation load simply does
	 * nothing.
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
	 * Mirror of slide_down using the slide_up animation, with the same null guards.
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
	 * Collapses v only when it is currently shown, and resets the toggle icon to the expand image
	 * so the icon keeps matching the panel state.
	 */
	public void close_contents(View v) {
		if (v.isShown()) {
			v.setVisibility(View.GONE);
			imvToggleIcon.setImageResource(R.drawable.expand_ic);
		}
	}

	/**
	 * Flips v between GONE and VISIBLE based on isShown(), and switches the icon to match:
	 * expand_ic when hidden, collap_ic when visible.
	 */
	public void toggle_contents(View v) {
		if (v.isShown()) {
			v.setVisibility(View.GONE);
			imvToggleIcon.setImageResource(R.drawable.expand_ic);
		} else {
			v.setVisibility(View.VISIBLE);
			imvToggleIcon.setImageResource(R.drawable.collap_ic);
		}
	}

	/**
	 * Number of rows a long drop-down shows. With an item height of 100 px, for example, the list
	 * is cut to (int)(100 * 2.3) = 230 px, and it is only used when there are more than five
	 * entries.
	 */
	private float adapterRowSize = 2.3f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity's two-argument onCreate receives the layout, so the views must exist
		// before init() looks them up.
		super.onCreate(savedInstanceState, R.layout.dt00600_18);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the bookmark list on each resume, so bookmarks saved elsewhere show up when the
		// user returns.
		bookmarkErea();
	}

	/**
	 * Appends params to the usage-history file together with the current formatted date. Before
	 * that it renames every "faretype" substring to "init_faretype" and every "DT00611" to
	 * "DT00610". For example, a string holding gamenid=DT00611 and faretype=ic is stored with
	 * gamenid=DT00610 and init_faretype=ic.
	 */
	private void saveRiyoHistory(final String params) {

		// update gamenid to set initial search
		String p = params.replace("faretype", "init_faretype").replace(
				"DT00611", "DT00610");

		// Every entry gets os_type=4 appended as one more query pair.
		StringBuilder riyo_history = new StringBuilder(p);
		riyo_history.append("&");
		riyo_history.append("os_type");
		riyo_history.append("=");
		riyo_history.append("4");
		Log.v("DT00600RIYO", riyo_history.toString());
		// MODE_APPEND keeps earlier entries, so the file grows by one record per call.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
				new String[] {
						riyo_history.toString(),
						CommonUtility.getCurrentFormatDate2() },
				Context.MODE_APPEND);
	}

	/**
	 * Setup order matters. The views must be found before any binding runs, bindInitEvents loads
	 * historyLst before bindEkiInputEvents builds adapters from it, and the usage-history entry is
	 * written last from the finished form.
	 */
	private void init() {
		setActiveHeaderMenu(true, false, true, true, true);
		checkValid();

		viewExpand = (View) findViewById(R.id.lnExpand);
		imvToggleIcon = (ImageView) findViewById(R.id.imvToggleIcon);
		findViewById(R.id.lnClickExpand).setOnClickListener(this);
		context = this;
		// init pre parameters
		String p = getIntent().getStringExtra("params");
		// Without a params extra, preParamsMap stays null and bindInitEvents takes the
		// settings-file branch instead.
		if (CommonUtility.isNotEmpty(p)) {
			// init parameters
			preParamsMap = CommonUtility.getParamtersMap(p);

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
			preFaretype = preParamsMap.get("init_faretype");

			// Missing date or time values default to now. Only year and hour are tested, so month
			// and day must also be present whenever year is, and minute whenever hour is, or
			// parsing in bindInitEvents will fail.
			Calendar c = Calendar.getInstance();
			if (CommonUtility.isEmpty(preYear)) {
				preYear = c.get(Calendar.YEAR) + "";
				preMonth = (c.get(Calendar.MONTH) + 1) + "";
				preDay = c.get(Calendar.DAY_OF_MONTH) + "";
			}

			if (CommonUtility.isEmpty(preHour)) {
				preHour = c.get(Calendar.HOUR_OF_DAY) + "";
				preMinute = c.get(Calendar.MINUTE) + "";
			}

			// A missing search type becomes "departure", which selects the first radio button.
			if (CommonUtility.isEmpty(preSearchType)) {
				preSearchType = "departure";
			}

			if (CommonUtility.isEmpty(preLang)) {
				preLang = "ja";
			}
		}

		// Views are looked up first because every bind* method below uses them. The last step then
		// logs the initial form as a usage-history record.
		initComponents();

		bindInitEvents();

		bindEkiInputEvents();

		bindDateSetEvents();

		bindSearchEvents();

		bindOtherEvents();

		// save history
		saveRiyoHistory(createSearchRouteResultParams());
	}

	/**
	 * Loads the bookmarks of type "DT00611_18" into the list. A tap re-runs that bookmark's search
	 * for the current date and time.
	 */
	private void bookmarkErea() {
		final List<Map<String, Object>> data = AppUtils.getBoomarkDataByType(
				this, "DT00611_18");
		lvBookmark = (ListView) findViewById(R.id.lvBookMark);
		final BookmarkAdapter adapter = new BookmarkAdapter(this, data,
				getResources().getString(R.string.dt01300_611_18));
		lvBookmark.setAdapter(adapter);
		lvBookmark.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored bookmark info leaves the date and time out, so the current moment is
				// appended here each time a bookmark is opened.
				final Calendar cal = Calendar.getInstance();

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);

				// "H:mm" leaves the hour unpadded and pads minutes to two digits. At 9:05, for
				// example, hour=9 and minute=05, while month and day get two digits through %02d.
				String formateDate = CommonUtility.getFormatString(
						cal.getTime(), "H:mm");
				String hm[] = formateDate.split(":");

				// The list shows bookmarks in reverse storage order, so position p maps to index
				// count-1-p. With 4 items, for example, position 0 reads data[3].
				String params = data.get(adapter.getCount() - 1 - position)
						.get("info")
						+ "&year="
						+ String.valueOf(year)
						+ "&month="
						+ String.format("%1$02d", month)
						+ "&day="
						+ String.format("%1$02d", day)
						+ "&hour=" + hm[0] + "&minute=" + hm[1];

				saveRiyoHistory(params);
				Intent intent = new Intent();
				intent.setClass(DT00610_18.this, DT00611_18.class);
				intent.putExtra("params", params);
				intent.putExtra("previousGamenID", "DT00610_18");

				// The public_holiday extra is added only when the date button text contains the
				// holiday marker that setBtnSearchDate or the date dialog put there.
				if (btnSearchDate.getText().toString().contains("祝")) {
					intent.putExtra("public_holiday", true);
				}
				// Request code 100 is the same one the search button uses. onActivityResult
				// handles both without checking the code.
				startActivityForResult(intent, 100);
			}
		});

		CommonUtility.setListViewScrollable(lvBookmark);
	}

	/**
	 * Binds each spinner to a string-array resource. The getters and setters below rely on fixed
	 * positions in these arrays, so reordering an array changes the meaning of each position.
	 */
	private void initComponents() {
		setHeaderTitle(R.string.dt00610_18_title);

		actvDepEki = (InstantAutoCompleteTextView) findViewById(R.id.actvDepEki);
		sv = (ScrollView) findViewById(R.id.sv);
		btnExchangeEki = (ImageButton) findViewById(R.id.btnExchangeEki);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear2 = (Button) findViewById(R.id.btnClear2);
		actvArvEki = (InstantAutoCompleteTextView) findViewById(R.id.actvArvEki);
		actvPassEki01 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki01);
		actvPassEki02 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki02);
		actvPassEki03 = (InstantAutoCompleteTextView) findViewById(R.id.actvPassEki03);
		btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		rgSearchType = (RadioGroup) findViewById(R.id.rgSearchType);

		cbJR = (Switch) findViewById(R.id.cbJR);
		cbShitetsu = (Switch) findViewById(R.id.cbShitetsu);

		spDisplayOrder = (Spinner) findViewById(R.id.spDisplayOrder);
		ArrayAdapter<String> adapterOrder = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.dt00600_display_order_array));
		adapterOrder
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDisplayOrder.setAdapter(adapterOrder);

		spTransferTime = (Spinner) findViewById(R.id.spTransferTime);
		ArrayAdapter<String> adapterTransferTime = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.dt00600_transfer_time_array));
		adapterTransferTime
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTransferTime.setAdapter(adapterTransferTime);

		spResultCount = (Spinner) findViewById(R.id.spResultCount);
		ArrayAdapter<String> adapterDisplayCount = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.dt00600_display_count_array));
		adapterDisplayCount
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spResultCount.setAdapter(adapterDisplayCount);

		spFaretype = (Spinner) findViewById(R.id.spFaretype);
		ArrayAdapter<String> adapterFareType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.dt00600_fare_type_array));
		adapterFareType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFaretype.setAdapter(adapterFareType);
	}

	/**
	 * Fills the form either from the incoming params or from defaults plus the saved screen
	 * settings. It then requests the selectable dates and reads the station history that
	 * bindEkiInputEvents needs.
	 */
	private void bindInitEvents() {
		final String baseEkiName = CommonUtility.getStrProperty(this,
				R.string.file_activity_dt00300_settings, "kiJyonEki");
		final String baseEkiId = CommonUtility.getStrProperty(this,
				R.string.file_activity_dt00300_settings, "kiJyonEkiId");

		actvDepEki.setText("");

		// When a base station is saved, its name is requested by ID, and callback002 writes the
		// reply into the departure field.
		if (CommonUtility.isNotEmpty(baseEkiName)) {
			SpannableString spNameTxt = new SpannableString(
					getString(R.string.dt00600_baseEki) + "："
							+ baseEkiName);
			spNameTxt.setSpan(new RelativeSizeSpan(0.8f), 0,
					getString(R.string.dt00600_baseEki).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			requestEkiName(baseEkiId);
		}

		// Restore path: each control is set from the pre* values parsed in init().
		if (preParamsMap != null) {
			actvDepEki.setText(preDepNode);
			actvArvEki.setText(preArvNode);

			actvPassEki01.setText(preViaNode01);
			actvPassEki02.setText(preViaNode02);
			actvPassEki03.setText(preViaNode03);

			// 日時
			Calendar cal = Calendar.getInstance();
			// Integer.parseInt throws on any non-numeric date or time value, so the params string
			// must carry numeric values for all five fields.
			cal.set(Calendar.YEAR, Integer.parseInt(preYear));
			cal.set(Calendar.MONTH, Integer.parseInt(preMonth) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(preDay));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
			cal.set(Calendar.MINUTE, Integer.parseInt(preMinute));

			// Any search type other than departure, arrival or firsttrain selects the fourth radio
			// button.
			if ("departure".equals(preSearchType)) {
				((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);
			}
			else if ("arrival".equals(preSearchType)) {
				((RadioButton) rgSearchType.getChildAt(1)).setChecked(true);
			}
			else if ("firsttrain".equals(preSearchType)) {
				((RadioButton) rgSearchType.getChildAt(2)).setChecked(true);
			} else {
				((RadioButton) rgSearchType.getChildAt(3)).setChecked(true);
			}

			// JRのみ
			if ("on".equals(preJr)) {
				cbJR.setChecked(true);
			} else {
				cbJR.setChecked(false);
			}
			// 私鉄含む
			if ("on".equals(prePrivately)) {
				cbShitetsu.setChecked(true);
			} else {
				cbShitetsu.setChecked(false);
			}
			// 表示順
			spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
			// 乗り換え時間
			spTransferTime.setSelection(getTransferTimePos(preTransfer));
			// 表示経路
			if ("5".equals(preMaxRoute)) {
				// Only a max_route of exactly "5" selects the second entry. Any other value,
				// including null, selects the first.
				spResultCount.setSelection(1);
			} else {
				spResultCount.setSelection(0);
			}
			// 利用料金
			if ("ticket".equals(preFaretype)) {
				spFaretype.setSelection(1);
			} else {
				spFaretype.setSelection(0);
			}
		} else {
			// Defaults path: each control gets its default first, and a stored setting overrides
			// it only when that setting is non-empty.
			actvArvEki.setText("");

			actvPassEki01.setText("");
			actvPassEki02.setText("");
			actvPassEki03.setText("");

			Calendar cal = Calendar.getInstance();
			// 日時
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);

			// JRのみ
			cbJR.setChecked(true);

			// 私鉄含む
			cbShitetsu.setChecked(true);

			// 表示順
			spDisplayOrder.setSelection(0);

			// 乗り換え時間
			spTransferTime.setSelection(0);

			// 表示経路
			spResultCount.setSelection(1);

			// 利用料金
			spFaretype.setSelection(0);

			// DT00600_18の設定から値を取得
			String jr = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "jr");
			// A stored "jr" of "on" turns the switch on, and any other non-empty value turns it
			// off. An empty value leaves the default of on.
			if (CommonUtility.isNotEmpty(jr)) {
				// JRのみ
				if ("on".equals(jr)) {
					cbJR.setChecked(true);
				} else {
					cbJR.setChecked(false);
				}
			}

			// 私鉄含む
			String privately = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "privately");
			if (CommonUtility.isNotEmpty(privately)) {
				if ("on".equals(privately)) {
					cbShitetsu.setChecked(true);
				} else {
					cbShitetsu.setChecked(false);
				}
			}

			// 表示順
			String sort = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "sort");

			if (CommonUtility.isNotEmpty(sort)) {
				spDisplayOrder.setSelection(getDisplayOrderPos(sort));
			}

			// 乗り換え時間
			String transfer = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "transfer");

			if (CommonUtility.isNotEmpty(transfer)) {
				spTransferTime.setSelection(getTransferTimePos(transfer));
			}

			// 表示経路
			String maxRoute = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "max_route");
			if (CommonUtility.isNotEmpty(maxRoute)) {
				if ("5".equals(maxRoute)) {
					spResultCount.setSelection(1);
				} else {
					spResultCount.setSelection(0);
				}
			}

			// 利用料金
			String faretype = CommonUtility.getStrProperty(this,
					R.string.Comm_DT00600_18_Setting_File, "faretype");
			if (CommonUtility.isNotEmpty(faretype)) {
				if ("ticket".equals(faretype)) {
					spFaretype.setSelection(1);
				} else {
					spFaretype.setSelection(0);
				}
			}
		}

		// request riyohi
		requestRiyohi();

		// The history file is read after both branches because the station adapters and drop-down
		// heights in bindEkiInputEvents depend on it.
		historyLst = CommonUtility.readFile(this,
				R.string.Comm_EKI_History_File);
		Log.v(TAG, "[size of history is] " + historyLst.length);
	}

	/**
	 * 駅名の入力イベント
	 */
	private void bindEkiInputEvents() {
		// set adapter
		focusAdapter1 = new ActvAdapter(this, R.layout.my_dropdown_item,
				R.id.text1, historyLst);
		// All five adapters start with the same history array, and setData later swaps a single
		// adapter's contents.
		focusAdapter2 = new ActvAdapter(this, R.layout.my_dropdown_item,
				R.id.text1, historyLst);
		focusAdapter3 = new ActvAdapter(this, R.layout.my_dropdown_item,
				R.id.text1, historyLst);
		focusAdapter4 = new ActvAdapter(this, R.layout.my_dropdown_item,
				R.id.text1, historyLst);
		focusAdapter5 = new ActvAdapter(this, R.layout.my_dropdown_item,
				R.id.text1, historyLst);

		// A threshold of 1 lets filtering start from the first typed character.
		actvDepEki.setThreshold(1);
		actvArvEki.setThreshold(1);
		actvPassEki01.setThreshold(1);
		actvPassEki02.setThreshold(1);
		actvPassEki03.setThreshold(1);

		// More than five history entries caps each drop-down at adapterRowSize rows. Otherwise the
		// list wraps its content.
		if (historyLst.length > 5) {

			actvDepEki.setDropDownHeight((int) (CommonUtility
					.getItemHeight(this) * adapterRowSize));
			actvArvEki.setDropDownHeight((int) (CommonUtility
					.getItemHeight(this) * adapterRowSize));
			actvPassEki01.setDropDownHeight((int) (CommonUtility
					.getItemHeight(this) * adapterRowSize));
			actvPassEki02.setDropDownHeight((int) (CommonUtility
					.getItemHeight(this) * adapterRowSize));
			actvPassEki03.setDropDownHeight((int) (CommonUtility
					.getItemHeight(this) * adapterRowSize));
			Log.v(TAG, "" + CommonUtility.getItemHeight(this));
		} else {
			actvDepEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvArvEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki01
					.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki02
					.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			actvPassEki03
					.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		actvDepEki.setAdapter(focusAdapter1);
		actvArvEki.setAdapter(focusAdapter2);
		actvPassEki01.setAdapter(focusAdapter3);
		actvPassEki02.setAdapter(focusAdapter4);
		actvPassEki03.setAdapter(focusAdapter5);

		// Each field is paired with its own adapter so that suggestion replies and history resets
		// only touch that field.
		bindTextChangeEvents(actvDepEki, focusAdapter1);
		bindTextChangeEvents(actvArvEki, focusAdapter2);
		bindTextChangeEvents(actvPassEki01, focusAdapter3);
		bindTextChangeEvents(actvPassEki02, focusAdapter4);
		bindTextChangeEvents(actvPassEki03, focusAdapter5);
	}

	/**
	 * edittextにテキスト変更時のイベント
	 */
	private void bindTextChangeEvents(
			final InstantAutoCompleteTextView actv,
			final ActvAdapter adapter) {

		// A tap on an empty field shows the full history list. A field that already has text gets
		// no drop-down here.
		actv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.v(TAG, "invoke onClick() on actv");
				if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				// An empty history shows nothing. Otherwise the adapter is reset to history and
				// sized by the same five-entry rule as in bindEkiInputEvents.
				if (historyLst.length > 0) {
					adapter.setData(historyLst);
					if (historyLst.length > 5) {
						actv.setDropDownHeight((int) (CommonUtility
								.getItemHeight(context) * adapterRowSize));
						Log.v(TAG, ""
								+ CommonUtility.getItemHeight(context));
					} else {
						actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					actv.showDropDown();
				}
			}
		});

		// Gaining focus on an empty field opens the history list, unless showingFlg is false
		// during a programmatic swap or clear.
		actv.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v(TAG, "invoke onFocusChange() on actv");
				if (CommonUtility.isNotEmpty(actv.getText().toString())) {
					return;
				}
				if (!showingFlg) {
					return;
				}
				if (hasFocus) {
					if (historyLst.length > 0) {
						adapter.setData(historyLst);
						if (historyLst.length > 5) {
							actv.setDropDownHeight((int) (CommonUtility
									.getItemHeight(context) * adapterRowSize));
							Log.v(TAG, ""
									+ CommonUtility.getItemHeight(context));
						} else {
							actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						}
						actv.showDropDown();
					}
				}
			}
		});

		actv.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Deleting text cancels any pending picked-suggestion marker, so the next edit
				// requests suggestions again.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					fromSuggestion = null;
				}
				// Returning false lets the DEL key still reach the field and remove the character.
				return false;
			}
		});

		// Only afterTextChanged does any work. It decides between restoring history, skipping one
		// change after a pick, or asking the service for suggestions.
		actv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v(TAG, "invoke afterTextChanged() on actv");
				if (!showingFlg) {
					return;
				}

				// Clearing a field puts the history back into its adapter without calling
				// showDropDown, and it sends no suggestion request.
				if (CommonUtility.isEmpty(actv.getText().toString())) {
					if (historyLst.length > 0) {
						adapter.setData(historyLst);
						if (historyLst.length > 5) {
							actv.setDropDownHeight((int) (CommonUtility
									.getItemHeight(context) * adapterRowSize));
							Log.v(TAG, ""
									+ CommonUtility.getItemHeight(context));
						} else {
							actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}
					return;
				}
				// A change in the field named by fromSuggestion is the text set by a picked item,
				// so it clears the marker and sends no request. A change in any other field also
				// clears the marker.
				if (fromSuggestion != null && actv == fromSuggestion) {
					fromSuggestion = null;
					return;
				} else {
					fromSuggestion = null;
				}

				// handlerNs fills these two targets when the reply arrives. If another field sends
				// a request first, that later field becomes the target.
				focusAdapter = adapter;
				focusActv = actv;
				requestEkiSuggestion(actv.getText().toString());
			}
		});

		actv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtility.hideSoftInput(DT00610_18.this, actv);
				// Marks this field so the text change tied to the pick does not send another
				// suggestion request.
				fromSuggestion = actv;
			}
		});
	}

	private void bindDateSetEvents() {
		btnSearchDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only after callback001 has stored a date list with at least one
				// entry. Before that, a tap does nothing.
				if (jsec0001dto != null
						&& jsec0001dto.riyohiJohos.size() != 0) {
					View view = LayoutInflater.from(DT00610_18.this).inflate(
							R.layout.date_select_dialog_phone, null);

					final String hours[] = getHours();
					final String minutes[] = getMinutes();

					// 時分
					String hourMinuteStr = btnSearchDate.getText().toString();
					// The button text is "date time", split on a space. Index 1 is H:mm, split
					// again on the colon into hour and minute.
					String hourMinuteTmp[] = hourMinuteStr.split(" ");
					String hourMinute[] = hourMinuteTmp[1].split(":");
					String hour = hourMinute[0];
					String minute = hourMinute[1];

					// Wheel positions are found by text lookup, so the hour must match the
					// unpadded "0".."23" list and the minute the two-digit "00".."59" list.
					int hourIndex = CommonUtility.getIndex(hours, hour);
					final WheelView wheelViewHour = (WheelView) view
							.findViewById(R.id.wheelView02);
					wheelViewHour.setVisibleItems(3);
					final WheelViewAdpater adapterHour = new WheelViewAdpater(
							DT00610_18.this, hours,
							Constants.Seniparams.DateStatus.HOUR);
					wheelViewHour.setViewAdapter(adapterHour);
					wheelViewHour.setCurrentItem(hourIndex);

					int minuteIndex = CommonUtility.getIndex(minutes, minute);
					final WheelView wheelViewMinute = (WheelView) view
							.findViewById(R.id.wheelView03);
					wheelViewMinute.setVisibleItems(3);
					final WheelViewAdpater adapterMinute = new WheelViewAdpater(
							DT00610_18.this, minutes,
							Constants.Seniparams.DateStatus.MINUTE);
					wheelViewMinute.setViewAdapter(adapterMinute);
					wheelViewMinute.setCurrentItem(minuteIndex);

					// One wheel entry is built per available date, with its spaces removed so it
					// can match the date part of the button text.
					final int size = jsec0001dto.riyohiJohos.size();
					final String[] dates = new String[size];
					List<Integer[]> colors = new ArrayList<Integer[]>();
					for (int i = 0; i < size; i++) {
						RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
						dates[i] = riyohiJoho.toString().replace(" ", "");

						Integer[] color = new Integer[3];
						// Red is used when the weekday marker equals the holiday or Sunday marker,
						// blue for the Saturday marker, and black otherwise. These exact
						// comparisons differ from the contains checks in setBtnSearchDate.
						if ("祝".equals(riyohiJoho.getYohi())
								|| "日".equals(riyohiJoho.getYohi())) {
							// red
							color[0] = 255;
							color[1] = 0;
							color[2] = 0;
						} else if ("土".equals(riyohiJoho.getYohi())) {
							// blue
							color[0] = 0;
							color[1] = 0;
							color[2] = 255;
						} else {
							// black
							color[0] = 0;
							color[1] = 0;
							color[2] = 0;
						}
						colors.add(color);
					}
					// 日付
					String dateStr = btnSearchDate.getText().toString();
					String dateTmp[] = dateStr.split(" ");
					String date = dateTmp[0];
					// The date part of the button text selects the starting entry in the date
					// wheel.
					final int dateIndex = CommonUtility.getIndex(dates, date);

					// show date picker dialog
					final AlertDialog alertDialog = new AlertDialog.Builder(
							DT00610_18.this).setCustomTitle(view).create();
					// The dialog cannot be cancelled by a back press or outside touch, so it
					// closes only through its close and set buttons.
					alertDialog.setCancelable(false);
					alertDialog.show();

					final WheelView wheelView = (WheelView) view
							.findViewById(R.id.wheelView01);
					wheelView.setVisibleItems(3);
					final WheelViewAdpater adapter = new WheelViewAdpater(
							DT00610_18.this, dates, colors);
					wheelView.setViewAdapter(adapter);
					wheelView.setCurrentItem(dateIndex);

					// 本日
					Button btnSetDate = (Button) view
							.findViewById(R.id.btnSetDate);
					// The today button moves all three wheels to the current moment. The date is
					// formatted with pattern yyyy年M月d日 and then looked up in the dates list.
					btnSetDate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String pattern = "yyyy年M月d日";
							String date = CommonUtility.getFormatYMDE(
									new Date(), pattern);
							int index = CommonUtility.getIndex(dates, date);
							wheelView.setCurrentItem(index);

							Calendar calendar = Calendar.getInstance();
							String hour = calendar.get(Calendar.HOUR_OF_DAY)
									+ "";
							String minute = calendar.get(Calendar.MINUTE) + "";
							// The minute is rebuilt with two digits so it matches getMinutes().
							// For example, minute 5 becomes "05". The hour stays unpadded to match
							// getHours().
							minute = CommonUtility.addZero(
									calendar.get(Calendar.MINUTE), 2);

							int hourIndex = CommonUtility.getIndex(getHours(),
									hour);
							wheelViewHour.setCurrentItem(hourIndex);
							int minuteIndex = CommonUtility.getIndex(
									getMinutes(), minute);
							wheelViewMinute.setCurrentItem(minuteIndex);
						}
					});

					// 閉じる
					Button btnCancel = (Button) view
							.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});

					// 設定
					Button btnSetting = (Button) view
							.findViewById(R.id.btnSetting);
					// The set button writes "date hour:minute" back to the button, colored like
					// the chosen date, which is the format createSearchRouteResultParams and this
					// dialog split again.
					btnSetting.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String date = adapter.getItemText(
									wheelView.getCurrentItem()).toString();
							String hour = adapterHour.getItemText(
									wheelViewHour.getCurrentItem()).toString();
							String minute = adapterMinute.getItemText(
									wheelViewMinute.getCurrentItem()).toString();
							String str = date + " " + hour + ":" + minute;
							btnSearchDate.setText(str);
							// Alpha 255 gives a fully opaque color from the date entry's RGB
							// triple.
							btnSearchDate.setTextColor(adapter.getItemColor(
									wheelView.getCurrentItem(), 255));
							alertDialog.dismiss();
						}
					});
				} else {
					return;
				}
			}
		});
	}

	/**
	 * The search button checks that both endpoints are filled, serializes the form and opens the
	 * result screen.
	 */
	private void bindSearchEvents() {
		/**
		 * 探し
		 */
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each missing endpoint shows its own message: M0009 for departure and M0010 for
				// arrival. Via stations are optional.
				if (CommonUtility.isEmpty(actvDepEki.getText().toString())) {
					CommonUtility.showErrorMessage(DT00610_18.this,
							R.string.Message_M0009);
					return;
				}

				if (CommonUtility.isEmpty(actvArvEki.getText().toString())) {
					CommonUtility.showErrorMessage(DT00610_18.this,
							R.string.Message_M0010);
					return;
				}

				// Built from the live form, so it reflects any edits made after init().
				String searchRouteParams = createSearchRouteResultParams();
				Log.v(TAG, "[searchRouteParams is]\n" + searchRouteParams);

				Intent intent = new Intent();
				intent.setClass(DT00610_18.this, DT00611_18.class);
				intent.putExtra("params", searchRouteParams);
				intent.putExtra("previousGamenID", "DT00610_18");
				if (btnSearchDate.getText().toString().contains("祝")) {
					intent.putExtra("public_holiday", true);
				}
				DT00610_18.this.startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Binds the button that reverses the route and the two clear buttons.
	 */
	private void bindOtherEvents() {
		/**
		 * 駅名入れ替え
		 */
		btnExchangeEki.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// showingFlg is false for the whole swap so the setText calls below neither open
				// history drop-downs nor send suggestion requests. Each adapter is emptied so no
				// stale list shows.
				showingFlg = false;
				// reset adapter
				focusAdapter1.setData(null);
				focusAdapter2.setData(null);
				focusAdapter3.setData(null);
				focusAdapter4.setData(null);
				focusAdapter5.setData(null);

				switchText(actvDepEki, actvArvEki);

				// Via stations are reversed and moved to the front. For example, A,_,C becomes
				// C,_,A after the first swap and C,A,_ after the second. _,B,C becomes C,B,_, and
				// A,B,C becomes C,B,A. With only via 1 filled, nothing moves.
				boolean passEkiStatus[] = checkPassEkiStatus();
				// only 经由 2
				if (passEkiStatus[0] == false && passEkiStatus[1] == true
						&& passEkiStatus[2] == false) {
					switchText(actvPassEki01, actvPassEki02);
				}
				// only 经由 3
				else if (passEkiStatus[0] == false
						&& passEkiStatus[1] == false
						&& passEkiStatus[2] == true) {
					switchText(actvPassEki01, actvPassEki03);
				}
				// 经由 1,2
				else if (passEkiStatus[0] == true && passEkiStatus[1] == true
						&& passEkiStatus[2] == false) {
					switchText(actvPassEki01, actvPassEki02);
				}
				// 经由 1,3
				else if (passEkiStatus[0] == true && passEkiStatus[1] == false
						&& passEkiStatus[2] == true) {
					switchText(actvPassEki01, actvPassEki03);
					switchText(actvPassEki02, actvPassEki03);
				}
				// 经由 2,3
				else if (passEkiStatus[0] == false && passEkiStatus[1] == true
						&& passEkiStatus[2] == true) {
					switchText(actvPassEki01, actvPassEki03);
				}
				// 经由 1,2,3
				else if (passEkiStatus[0] == true && passEkiStatus[1] == true
						&& passEkiStatus[2] == true) {
					switchText(actvPassEki01, actvPassEki03);
				}
				// showingFlg is restored, so later user edits show drop-downs again.
				showingFlg = true;
			}
		});

		/**
		 * クリア
		 */
		OnClickListener clearListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// btnClear empties both endpoints and btnClear2 empties all three via stations.
				// Their adapters are emptied as well, with showingFlg off so no drop-down opens.
				showingFlg = false;
				if (v.getId() == R.id.btnClear) {
					focusAdapter1.setData(null);
					focusAdapter2.setData(null);
					actvDepEki.setText("");
					actvArvEki.setText("");
				} else if (v.getId() == R.id.btnClear2) {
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

		btnClear2.setOnClickListener(clearListener);
		btnClear.setOnClickListener(clearListener);
	}

	/**
	 * 判断用のタグ、経由駅入力：true
	 */
	private boolean[] checkPassEkiStatus() {
		// Index i is true when via field i+1 holds non-empty text.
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
	 * テキストを交換する
	 */
	private void switchText(AutoCompleteTextView actv1,
			AutoCompleteTextView actv2) {
		// Swaps the two fields' text through a temporary copy. Both setText calls fire the fields'
		// text listeners.
		String tmp = actv1.getText().toString();
		actv1.setText(actv2.getText().toString());
		actv2.setText(tmp);
	}

	/**
	 * 基準駅の駅名取得
	 */
	private void requestEkiName(String stationID) {
		// Sends a JSEC0002 request for the base station's name. The query is built as
		// target=JSEC0002&ekiid=<id>, and the reply goes to callback002.
		Log.v(TAG, "invoke requestEkiName() for JSEC0002");

		Map<String, String> params = new HashMap<String, String>();
		String target = "JSEC0002";
		params.put("target", "JSEC0002");

		String ekiid = "" + stationID;
		params.put("ekiid", ekiid);

		StringBuilder urlSB = new StringBuilder();
		urlSB.append("target=").append(target);
		urlSB.append("&ekiid=").append(ekiid);
		CommonUtility.loadCsv(urlSB.toString(), callback002);
	}

	/**
	 * On success it writes the returned name into the departure field, replacing whatever the
	 * field holds when the reply is handled. On an error code it stops, because analyzeJSEC0002Csv
	 * has already shown the message.
	 */
	CommonUtility.Callback callback002 = new CommonUtility.Callback() {

		@Override
		public void invoke(final String result) {
			final JSEC0002DTO jsec0002dto = analyzeJSEC0002Csv(result);
			if (jsec0002dto.errorJoho.isError()) {
				return;
			}

			String ekiName = jsec0002dto.hyperEkiJoho.getName();
			actvDepEki.setText(ekiName);
		}
	};

	/**
	 * The JSEC0001 reply with the selectable dates. It is null until a successful reply arrives,
	 * and both the date dialog and setBtnSearchDate depend on it.
	 */
	private JSEC0001DTO jsec0001dto;

	/**
	 * 利用可否情報取得
	 */
	private void requestRiyohi() {
		// Requests the selectable dates with target=JSEC0001&type=0. The reply goes to
		// callback001.
		Log.v(TAG, "invoke requestRiyohi() for JSEC0001");

		Map<String, String> params = new HashMap<String, String>();
		String target = "JSEC0001";
		params.put("target", target);

		String type = "0";
		params.put("type", type);

		StringBuilder url = new StringBuilder();
		url.append("target=").append(target);
		url.append("&type=").append(type);

		CommonUtility.loadCsv(url.toString(), callback001);
	}

	CommonUtility.Callback callback001 = new CommonUtility.Callback() {

		@Override
		public void invoke(String result) {
			// Cleared first so that a failed reply leaves the date dialog disabled instead of
			// keeping an older list.
			jsec0001dto = null;

			JSEC0001DTO dto = analyzeJSEC0001Csv(result);
			// A null errorJoho means the reply had fewer than two rows, since analyzeJSEC0001Csv
			// sets it only from row 1.
			if (dto.errorJoho == null) {
				return;
			}

			if (dto.errorJoho.isError()) {
				return;
			}
			// Once a valid list is stored, the date button is set to today's entry.
			jsec0001dto = dto;

			if (jsec0001dto != null) {
				setBtnSearchDate();
			}
		}
	};

	/**
	 * Receives the suggestion service reply. A non-zero arg1 carries a comma-separated list of
	 * names in obj, which replaces the list of the field that last sent a request.
	 */
	Handler handlerNs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 0 leaves the current list as it is.
			if (msg.arg1 == 0) {
				return;
			} else {
				Log.v(TAG, "[handlerNs receive csv]\n" + msg.obj.toString());
				String csv = (String) msg.obj;
				String datas[] = csv.split(",");

				// The isNotEmpty check is needed because splitting an empty string yields one
				// empty element, which would otherwise show as a blank suggestion.
				if (datas.length > 0 && CommonUtility.isNotEmpty(csv)) {
					// More than five names caps the drop-down at adapterRowSize rows, the same
					// rule as for history lists.
					focusAdapter.setData(datas);
					if (datas.length > 5) {
						focusActv.setDropDownHeight((int) (CommonUtility
								.getItemHeight(context) * adapterRowSize));
					} else {
						focusActv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
			}
		};
	};

	/**
	 * 駅名候補の取得
	 */
	private void requestEkiSuggestion(String str) {
		Log.v(TAG, "invoke requestRiyohi() for ns.cgi");

		// The typed text is URL-encoded as UTF-8 and 20000 is passed as the timeout argument.
		// handlerNs receives the reply. UTF-8 is a standard Java charset, so the catch is not
		// expected to run.
		try {
			CommonUtility.requestCsv(this,
					"http://transit.example/hyperdia/digital2_sp/cgi/ns.cgi",
					URLEncoder.encode(str, "utf-8"),
					20000, handlerNs,
					false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * JSEC0002
	 * 
	 * 駅名称取得
	 */
	private JSEC0002DTO analyzeJSEC0002Csv(String result) {
		// Row 0 is skipped, row 1 holds the error info and row 2 the station record. A reply with
		// fewer rows than the path needs throws an index error.
		String rows[] = result.split("\n");
		JSEC0002DTO jsec0002dto = new JSEC0002DTO();

		ErrorJoho errorJoho = new ErrorJoho(rows[1]);
		jsec0002dto.errorJoho = errorJoho;
		// Any error code other than "0" is shown to the user here, and the DTO is returned without
		// a station, which callers detect through errorJoho.isError().
		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
			return jsec0002dto;
		}
		jsec0002dto.hyperEkiJoho = new HyperEkiJoho(rows[2]);
		return jsec0002dto;
	}

	/**
	 * JSEC0001
	 * 
	 * 利用可否取得
	 */
	private JSEC0001DTO analyzeJSEC0001Csv(String result) {
		// Parses a reply laid out as: row 1 error info, row 2 a count n, then n type rows, then a
		// count m, then date rows. For example, with n=3, rows 3-5 are type rows, row 6 holds m,
		// and every row after it becomes a date entry.
		int typeHolidayCount = 0, rowStart = 0, rowEnd = 0, baloonCount = 0;
		String rows[] = result.split("\n");
		int len = rows.length;

		JSEC0001DTO jsec0001dto = new JSEC0001DTO();

		for (int i = 0; i < len; i++) {
			String row = rows[i];

			// Only the row index decides each branch, so an error reply still goes through the
			// count parsing, and a non-numeric count row throws NumberFormatException.
			if (i == 1) {
				ErrorJoho errorJoho = new ErrorJoho(row);
				jsec0001dto.errorJoho = errorJoho;
			} else if (i == 2) {
				// The type rows run from row 3 to row n+2. With n=0, neither count branch can
				// match, so no dates are read.
				typeHolidayCount = Integer.parseInt(row);
				rowEnd = typeHolidayCount + 2;
				rowStart = 2;
			} else if (typeHolidayCount > 0 && i > rowStart
					&& i <= rowEnd) {
				RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(row);
				jsec0001dto.riyohiTypeJohos.add(riyohiTypeJoho);
			} else if (typeHolidayCount > 0 && i == rowEnd + 1) {
				// Reading m resets typeHolidayCount, so from here on every later row falls into
				// the date branch while m is above zero.
				baloonCount = Integer.parseInt(row);
				rowEnd = i + baloonCount;

				typeHolidayCount = 0;
				rowStart = i;
			} else if (baloonCount > 0) {
				RiyohiJoho riyohiJoho = new RiyohiJoho(row);
				jsec0001dto.riyohiJohos.add(riyohiJoho);
			}
		}

		return jsec0001dto;
	}

	/**
	 * getting hour list
	 */
	private String[] getHours() {
		// Unpadded hours "0".."23", the same form as the hour in the H:mm button text.
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = "" + i;
		}
		return hours;
	}

	/**
	 * getting minutes list
	 */
	private String[] getMinutes() {
		// Two-digit minutes "00".."59", padded by addZero.
		String[] minutes = new String[60];
		for (int i = 0; i < 60; i++) {
			minutes[i] = CommonUtility.addZero(i, 2);
		}
		return minutes;
	}

	/**
	 * Serializes the form into a query for screen DT00611. The route-type filters are always off,
	 * kippu18 is always on, and the date button text supplies the date and time.
	 */
	private String createSearchRouteResultParams() {
		SearchResultParams params = new SearchResultParams();
		params.gamenid = "DT00611";
		params.dep_node = actvDepEki.getText().toString();
		params.arv_node = actvArvEki.getText().toString();

		params.via_node01 = actvPassEki01.getText().toString();
		params.via_node02 = actvPassEki02.getText().toString();
		params.via_node03 = actvPassEki03.getText().toString();

		// 日時
		String dateTimeStr = btnSearchDate.getText().toString();
		// The button text must be "date time", split on the first space, or the index reads below
		// fail.
		String dateTimeTmp[] = dateTimeStr.split(" ");

		// Date and time fields are filled only when a network connection is available. Offline
		// they keep the SearchResultParams defaults.
		if (CommonUtility.isNetworkAvailable(getApplicationContext())) {
			String date = dateTimeTmp[0];
			String time = dateTimeTmp[1];
			int ymde[] = CommonUtility.parseYMDEDateString(date);
			String hm[] = CommonUtility.parseHMTimeString(time);

			params.year = ymde[0];
			params.month = ymde[1];
			params.day = ymde[2];
			params.hour = Integer.parseInt(hm[0]);
			params.minute = Integer.parseInt(hm[1]);
		}

		// 探し方
		params.search_type = getSearchType();

		// 検索条件
		// 新幹線
		params.shinkansen = false;
		// 飛行機
		params.airplane = false;
		// 寝台
		params.shindai = false;
		// 在来線特急
		params.express = false;
		// バス
		params.bus = false;
		// フェリー
		params.ship = false;
		// のぞみ指定
		params.nozomi = false;

		// JRのみ
		params.jr = cbJR.isChecked();

		// 私鉄含む
		params.privately = cbShitetsu.isChecked();

		// 表示順
		params.sort = getDisplayOrder();

		// 乗換時間
		params.transfer = getTransferTime();

		// 18きっぷ
		params.kippu18 = true;

		// 表示件数
		if (spResultCount.getSelectedItemPosition() == 0) {
			// Spinner position 0 means 3 routes and any other position 5. Position 0 of the fare
			// spinner gives "ic", any other gives "ticket".
			params.max_route = 3;
		} else {
			params.max_route = 5;
		}

		// 料金の種類
		if (spFaretype.getSelectedItemPosition() == 0) {
			params.faretype = "ic";
		} else {
			params.faretype = "ticket";
		}

		return params.toString();
	}

	/**
	 * 探す方法の取得
	 */
	private String getSearchType() {
		// Maps the checked button's label to a search type by comparing it with the string
		// resources. Any unmatched label gives "lasttrain". A radio button must be checked, which
		// bindInitEvents and onActivityResult always set up.
		RadioButton rb = (RadioButton) findViewById(rgSearchType
				.getCheckedRadioButtonId());
		String text = rb.getText().toString();
		if (getString(R.string.dt00600_rbDeparture_txt).equals(text)) {
			return "departure";
		} else if (getString(R.string.dt00600_rbArrive_txt).equals(text)) {
			return "arrival";
		} else if (getString(R.string.dt00600_rbBegin_txt).equals(text)) {
			return "firsttrain";
		} else {
			return "lasttrain";
		}
	}

	/**
	 * 表示順の取得
	 */
	private String getDisplayOrder() {
		// Position 0 gives "time", 1 gives "sum" and any other "transfer". getDisplayOrderPos is
		// its inverse, and it maps unknown or null values to 2.
		int position = spDisplayOrder.getSelectedItemPosition();
		if (position == 0) {
			// 所要時間
			return "time";
		} else if (position == 1) {
			// 合計所要時間
			return "sum";
		} else {
			// 乗車時間優先
			return "transfer";
		}
	}

	/**
	 * 乗換時間の取得
	 */
	private String getTransferTime() {
		// Positions 0-3 give "normal", "slowly", "slow" and "fast". getTransferTimePos is its
		// inverse, and it maps unknown or null values to 3.
		int position = spTransferTime.getSelectedItemPosition();

		if (position == 0) {
			// 標準
			return "normal";
		} else if (position == 1) {
			// ゆっくり
			return "slowly";
		} else if (position == 2) {
			// たっぷり
			return "slow";
		} else {
			// 短め
			return "fast";
		}
	}

	/**
	 * 表示順から位置の取得
	 */
	private int getDisplayOrderPos(String data) {
		// spDisplayOrderを設定
		if ("time".equals(data)) {
			// 所要時間
			return 0;
		} else if ("sum".equals(data)) {
			// 合計所要時間
			return 1;
		} else {
			// 乗車時間優先
			return 2;
		}
	}

	/**
	 * 乗換時間から位置の取得
	 */
	private int getTransferTimePos(String data) {
		// spTransferTimeを設定
		if ("normal".equals(data)) {
			// 0：標準
			return 0;
		} else if ("slowly".equals(data)) {
			// 1：ゆっくり
			return 1;
		} else if ("slow".equals(data)) {
			// 2：たっぷり
			return 2;
		} else {
			// 3：短め
			return 3;
		}
	}

	/**
	 * 履歴リストの表示
	 */
	private void createHistoryPopupList(final AutoCompleteTextView actv) {

		// popwindow
		ArrayAdapter<String> ha = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, android.R.id.text1,
				historyLst);
		// The list and popup take the field's current width, so the field must already be laid out
		// or the width is zero.
		ListView lv = new ListView(this);
		lv.setLayoutParams(new RelativeLayout.LayoutParams(actv.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lv.setAdapter(ha);
		lv.setBackgroundResource(android.R.drawable.alert_light_frame);
		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup dismiss it.
		historyWin = new PopupWindow(lv, actv.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 焦点を取得する
		historyWin.setFocusable(true);
		// タッチイベントを取得する。
		historyWin.setOutsideTouchable(true);
		// 背景色を設定する。
		historyWin.setBackgroundDrawable(new BitmapDrawable());

		// Any key on the list dismisses the popup, and returning false still passes the key on.
		lv.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				historyWin.dismiss();
				return false;
			}
		});

		// A picked entry fills the field, closes the popup, and drops focus and the keyboard so
		// the focus listener does not reopen the history.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v(TAG, "onItemClick on historyWin, position is" + position);
				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				actv.setText(tv.getText().toString());
				historyWin.dismiss();
				actv.clearFocus();
				CommonUtility.hideSoftInput(DT00610_18.this, actv);
			}
		});

		historyWin.update();
		// The popup is shown directly under the field with no offset.
		historyWin.showAsDropDown(actv, 0, 0);
	}

	/**
	 * Array adapter whose contents come from the swappable datas array rather than the list handed
	 * to the superclass, so setData can replace the whole list in one call.
	 */
	class ActvAdapter extends ArrayAdapter<String> {
		public String[] datas;

		public ActvAdapter(Context context, int resource,
				int textViewResourceId, String[] items) {
			super(context, resource, textViewResourceId, items);

			datas = items;
		}

		@Override
		public int getCount() {
			// A null array counts as empty, which is how the swap and clear handlers hide a
			// field's list.
			return datas == null ? 0 : datas.length;
		};

		/**
		 * Replaces the array and notifies the view, so an open drop-down redraws with the new
		 * entries.
		 */
		public void setData(String[] items) {
			datas = items;
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return datas[position];
		}
	}

	/**
	 * Wheel adapter for the date dialog. Date wheels carry one RGB triple per entry, while hour
	 * and minute wheels carry none and draw in black.
	 */
	class WheelViewAdpater extends AbstractWheelTextAdapter {
		public String[] datas;
		public List<Integer[]> textColors;
		public Constants.Seniparams.DateStatus state;

		/**
		 * Date constructor: the colors list must have one entry per date, since getItemColor
		 * indexes it directly.
		 */
		protected WheelViewAdpater(Context context, String[] datas,
				List<Integer[]> textColors) {
			super(context, R.layout.dialog_item, 0);
			this.datas = datas;
			this.textColors = textColors;
			this.state = Constants.Seniparams.DateStatus.DATE;
		}

		/**
		 * Hour/minute constructor. The state chosen here sets the item width in getItem.
		 */
		protected WheelViewAdpater(Context context, String[] datas,
				Constants.Seniparams.DateStatus state) {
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
		 * Returns black when there are no colors. Otherwise it combines the given alpha with the
		 * index's stored RGB triple.
		 */
		public int getItemColor(int index, int alpha) {
			if (textColors == null) {
				return Color.BLACK;
			}

			Integer[] color = textColors.get(index);
			return Color.argb(alpha, color[0], color[1], color[2]);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);

			if (state == Constants.Seniparams.DateStatus.HOUR) {
				tv.getLayoutParams().width = CommonUtility
						.dip2px(DT00610_18.this.getApplicationContext(), 18);
			} else if (state == Constants.Seniparams.DateStatus.DATE) {
				tv.getLayoutParams().width = CommonUtility
						.dip2px(DT00610_18.this.getApplicationContext(), 150);
			}
			tv.setTextColor(getItemColor(index, 255));
			tv.setText(getItemText(index));
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// History is reread and the adapters refreshed so stations from the finished search appear
		// in the lists.
		historyLst = CommonUtility.readFile(this,
				R.string.Comm_EKI_History_File);
		focusAdapter1.setData(historyLst);
		focusAdapter2.setData(historyLst);
		focusAdapter3.setData(historyLst);
		focusAdapter4.setData(historyLst);
		focusAdapter5.setData(historyLst);
		// The form is only restored from a result with code 1 sent back by DT00611_18. This path
		// reads "faretype", not "init_faretype".
		if (resultCode == 1) {
			// Restoring is limited to results whose previousGamenID extra is "DT00611_18". Any
			// other caller leaves the form as it is.
			if (data != null
					&& "DT00611_18".equals(data.getStringExtra("previousGamenID"))) {
				String p = data.getStringExtra("params");

				// init parameters
				Map<String, String> bookmarkParamsMap = CommonUtility
						.getParamtersMap(p);

				String depNode = bookmarkParamsMap.get("dep_node");
				String arvNode = bookmarkParamsMap.get("arv_node");
				String viaNode01 = bookmarkParamsMap.get("via_node01");
				String viaNode02 = bookmarkParamsMap.get("via_node02");
				String viaNode03 = bookmarkParamsMap.get("via_node03");

				String year = bookmarkParamsMap.get("year");
				String month = bookmarkParamsMap.get("month");
				String day = bookmarkParamsMap.get("day");
				String hour = bookmarkParamsMap.get("hour");
				String minute = bookmarkParamsMap.get("minute");
				String searchType = bookmarkParamsMap.get("search_type");

				String shinkansen = bookmarkParamsMap.get("shinkansen");
				String express = bookmarkParamsMap.get("express");
				String bus = bookmarkParamsMap.get("bus");
				String ship = bookmarkParamsMap.get("ship");
				String nozomi = bookmarkParamsMap.get("nozomi");
				String shindai = bookmarkParamsMap.get("shindai");
				String airplane = bookmarkParamsMap.get("airplane");

				String jr = bookmarkParamsMap.get("jr");
				String privately = bookmarkParamsMap.get("privately");
				String sort = bookmarkParamsMap.get("sort");
				String transfer = bookmarkParamsMap.get("transfer");
				String maxRoute = bookmarkParamsMap.get("max_route");
				String nearexpress = bookmarkParamsMap.get("nearexpress");
				String faretype = bookmarkParamsMap.get("faretype");

				// Defaults follow init(): a missing year or hour takes the current date or time,
				// and a missing search type becomes "departure".
				Calendar c = Calendar.getInstance();
				if (CommonUtility.isEmpty(year)) {
					year = c.get(Calendar.YEAR) + "";
					month = (c.get(Calendar.MONTH) + 1) + "";
					day = c.get(Calendar.DAY_OF_MONTH) + "";
				}

				if (CommonUtility.isEmpty(hour)) {
					hour = c.get(Calendar.HOUR_OF_DAY) + "";
					minute = c.get(Calendar.MINUTE) + "";
				}

				if (CommonUtility.isEmpty(searchType)) {
					searchType = "departure";
				}

				// init parameters value
				actvDepEki.setText(depNode);
				actvArvEki.setText(arvNode);
				actvPassEki01.setText(viaNode01);
				actvPassEki02.setText(viaNode02);
				actvPassEki03.setText(viaNode03);

				// 日時
				Calendar cal = Calendar.getInstance();
				// The same numeric rule as init() applies, so a result missing month, day or
				// minute next to a present year or hour makes parsing fail.
				cal.set(Calendar.YEAR, Integer.parseInt(year));
				cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
				cal.set(Calendar.DATE, Integer.parseInt(day));
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
				cal.set(Calendar.MINUTE, Integer.parseInt(minute));

				if ("departure".equals(searchType)) {
					((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);
				}
				else if ("arrival".equals(searchType)) {
					((RadioButton) rgSearchType.getChildAt(1)).setChecked(true);
				}
				else if ("firsttrain".equals(searchType)) {
					((RadioButton) rgSearchType.getChildAt(2)).setChecked(true);
				} else {
					((RadioButton) rgSearchType.getChildAt(3)).setChecked(true);
				}

				// JRのみ
				if ("on".equals(jr)) {
					cbJR.setChecked(true);
				} else {
					cbJR.setChecked(false);
				}
				// 私鉄含む
				if ("on".equals(privately)) {
					cbShitetsu.setChecked(true);
				} else {
					cbShitetsu.setChecked(false);
				}
				// 表示順
				spDisplayOrder.setSelection(getDisplayOrderPos(sort));

				// 乗り換え時間
				spTransferTime.setSelection(getTransferTimePos(transfer));

				// 表示経路
				if ("5".equals(maxRoute)) {
					spResultCount.setSelection(1);
				} else {
					spResultCount.setSelection(0);
				}
				// 利用料金
				if ("ticket".equals(faretype)) {
					spFaretype.setSelection(1);
				} else {
					spFaretype.setSelection(0);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back simply closes this screen.
	 */
	@Override
	protected void onClickBack() {
		finish();
	}

	/**
	 * Saves the current form as a bookmark that the bookmark list can replay. Its brief is the
	 * bookmark hint followed by "departure～arrival".
	 */
	@Override
	protected void onClickBookmark() {
		Log.v(TAG, "invoke onClick() on btnBookMark");

		// bookmark
		final String depNode = actvDepEki.getText().toString();
		final String arvNode = actvArvEki.getText().toString();

		final StringBuilder riyo_history = new StringBuilder();

		// The query uses gamenid DT00610_18 and the same key names the restore paths read, with
		// switches stored as "on"/"off".
		riyo_history.append("gamenid=").append("DT00610_18");

		// set station
		riyo_history.append("&dep_node=").append(depNode);
		riyo_history.append("&arv_node=").append(arvNode);
		riyo_history.append("&via_node01=").append(
				actvPassEki01.getText().toString());
		riyo_history.append("&via_node02=").append(
				actvPassEki02.getText().toString());
		riyo_history.append("&via_node03=").append(
				actvPassEki03.getText().toString());

		// set date time
		riyo_history.append("&year=");
		// The date and time keys are left empty because bookmarkErea appends the current date and
		// time when the bookmark is opened.
		riyo_history.append("&month=");
		riyo_history.append("&day=");
		riyo_history.append("&hour=");
		riyo_history.append("&minute=");

		// set search type
		riyo_history.append("&search_type=").append("departure");

		// set route filter
		riyo_history.append("&shinkansen=").append(getBooleanString(false));
		riyo_history.append("&airplane=").append(getBooleanString(false));
		riyo_history.append("&shindai=").append(getBooleanString(false));
		riyo_history.append("&express=").append(getBooleanString(false));
		riyo_history.append("&bus=").append(getBooleanString(false));
		riyo_history.append("&ship=").append(getBooleanString(false));
		riyo_history.append("&nozomi=").append(getBooleanString(false));

		// JRのみ
		riyo_history.append("&jr=").append(
				getBooleanString(cbJR.isChecked()));

		// 私鉄含む
		riyo_history.append("&privately=").append(
				getBooleanString(cbShitetsu.isChecked()));

		// 表示順
		riyo_history.append("&sort=").append(getDisplayOrder());

		// 乗り換え時間
		riyo_history.append("&transfer=").append(getTransferTime());

		// 経路表示数
		riyo_history.append("&max_route=");
		// Spinner positions are saved as the same 3/5 and ic/ticket values that
		// createSearchRouteResultParams sends.
		if (spResultCount.getSelectedItemPosition() == 0) {
			riyo_history.append("3");
		} else {
			riyo_history.append("5");
		}

		// 利用料金
		riyo_history.append("&init_faretype=");
		// The fare is stored under init_faretype, the same key init() reads back from params.
		if (spFaretype.getSelectedItemPosition() == 0) {
			riyo_history.append("ic");
		} else {
			riyo_history.append("ticket");
		}

		Log.v("DT00600_bookmark", riyo_history.toString());

		Bookmark Bookmark = new Bookmark("DT00610_18");
		Bookmark.setBrief(getString(R.string.dt00600_18_bookmarkHint)
				+ depNode + "～" + arvNode);
		// The brief and the info string are stored together. bookmarkErea later reads the info
		// back and appends the date and time.
		Bookmark.setInfo(riyo_history.toString());

		// save bookmark
		CommonUtility.saveBookmark2(
				this,
				getString(R.string.dt00600_18_bookmarkHint) + depNode + "～"
						+ arvNode, Bookmark, new BookmarkSaveListener() {

					@Override
					public void onBookmarkSave() {
					}
				}, false);

	}

	/**
	 * The settings button opens DT00300, the screen whose settings file also supplies the base
	 * station used in bindInitEvents.
	 */
	@Override
	protected void onClickSetting() {
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	/**
	 * This activity is the click listener only for the expand row, which shows or hides the extra
	 * options panel.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lnClickExpand) {
			toggle_contents(viewExpand);
		}
	}

	/**
	 * Parses a station-list reply: row 1 error info, row 2 a count, then one comma-separated row
	 * per station, keeping its second field. On an error code it shows the message and returns the
	 * DTO without a list.
	 */
	public JSE00100DTO analyzeJSE00100Csv(String result) {
		String[] rows = result.split("\n");

		ErrorJoho errorJoho = new ErrorJoho(rows[1]);
		JSE00100DTO dto = new JSE00100DTO();
		dto.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
		} else {

			int count = Integer.valueOf(rows[2]);
			dto.count = count;
			dto.eki = new String[count];

			for (int i = 0; i < count; i++) {
				// The -1 limit keeps trailing empty fields, so a row still splits into at least
				// two parts when later fields are blank.
				String[] eki = rows[i + 3].split(",", -1);
				dto.eki[i] = eki[1];
			}
		}

		return dto;
	}

	/**
	 * The nearby-station picker fills the departure field, collapses the options panel and scrolls
	 * back to the top.
	 */
	@Override
	protected void onTravelGPSClick() {
		showNearbyStation(this, new IEkiClickListener() {

			@Override
			public void onEkiClick(String eki) {
				actvDepEki.setText(eki);
				close_contents(viewExpand);
				// Posting the scroll lets it run after the collapsed panel's layout change, so the
				// scroll uses the new height.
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
	 * 予約日テキスト
	 */
	private void setBtnSearchDate() {
		// 日時
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Compares dates as yyyyMMdd strings. For example, year Y, month 3, day 7 gives "Y0307",
		// and the first date entry that matches sets the button. If no entry is today, the button
		// keeps its text.
		String todayStr = String.valueOf(year)
				+ String.format("%1$02d", month)
				+ String.format("%1$02d", day);
		for (final RiyohiJoho riyohiJoho : jsec0001dto.riyohiJohos) {
			String dateStr = String.valueOf(riyohiJoho.getYear())
					+ String.format("%1$02d", riyohiJoho.getMonth())
					+ String.format("%1$02d", riyohiJoho.getDay());
			if (dateStr.equals(todayStr)) {
				// The button is looked up again if the field is still null when the reply arrives.
				if (btnSearchDate == null) {
					btnSearchDate = (Button) findViewById(R.id.btnSearchDate);
				}
				// The text is "date(weekday) H:mm", so splitting it on a space gives the date part
				// and the time part used by the date dialog and createSearchRouteResultParams.
				btnSearchDate.setText(riyohiJoho.getDateStr() + "(" + riyohiJoho.getYohi() + ")"
						+ " " + CommonUtility.getFormatString(cal.getTime(), "H:mm"));

				// These checks use contains rather than equals, so a marker that includes the
				// holiday or Sunday character turns red.
				if (riyohiJoho.getYohi().contains("祝")
						|| riyohiJoho.getYohi().contains("日")) {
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
	 * Converts a switch state to the "on"/"off" values that the restore code compares against
	 * "on".
	 */
	private String getBooleanString(boolean isChecked) {
		return isChecked ? "on" : "off";
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
