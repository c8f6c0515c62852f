/*
 * Edits route-search options: it parses an incoming "params" query string into fields, sets
 * switches and spinners from them, then locks some switches when a pass type is "on". init must
 * call dealParam before dealUI, which reads the parsed fields, and dealUIActive last so its forced
 * states override dealUI's. Both finish buttons persist or clear the choices in a
 * SharedPreferences file, depending on cbUseSet. They then return a rebuilt query string through
 * setResult, with an isSearch flag telling the two buttons apart.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT00605 extends BaseActivity {

	/**
	 * Pass-type flags from params; only the exact value "on" has any effect, and only in
	 * dealUIActive.
	 */
	private String type_zipangu, type_jrpass,type_18kippu;
	private Spinner spDisplayOrder,spTransferTime,spResultCount, spFaretype;
	private Switch cbShinkansen, cbHihoki, cbShindairetsuxya, cbYuuryoutokkyuu, cbTeiki
			, cbJR, cbShitetsu, cbNearbyYuuryou, cbNozomi, cbBus;
	private CheckBox cbUseSet;
	/**
	 * Raw values from params; each stays null when params is empty or lacks the key, and null
	 * counts as "not off", so that switch starts checked.
	 */
	private String preShinkansen, preExpress, preNozomi, preShindai, preAirplane
		, preBus, preJr, prePrivately, preSort, preTransfer, preMaxRoute, preNearexpress
		, preFaretype, preUsePass;
	/**
	 * Stays null when no params were passed; only dealParam reads it.
	 */
	private Map<String, String> preParamsMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00605);

		init();
	}

	/**
	 * 初期化処理
	 */
	private void init() {
		setHeaderTitle(getString(R.string.DT00605_title));
		setActiveHeaderMenu(true,false,true,false,false);
		// The extra may be absent; dealParam then leaves every field null and the screen shows its
		// defaults.
		dealParam(getIntent().getStringExtra("params"));
		dealUI();
		// Must follow dealUI because it uses the views assigned there and overwrites the checked
		// states dealUI set.
		dealUIActive();
	}

	/**
	 * 初期パラメータ取得
	 *  @param params パラメータ
	 */
	private void dealParam(String params) {
		// With empty params the defaults are: all switches checked, display order index 2,
		// transfer time index 3, result count index 1 (5 routes), fare type index 0 ("ic").
		if(CommonUtility.isNotEmpty(params)){
			preParamsMap = CommonUtility.getParamtersMap(params);
			//新幹線設定
			preShinkansen = preParamsMap.get("shinkansen");
			//優等設定
			preExpress = preParamsMap.get("express");
			//バス設定
			preBus = preParamsMap.get("bus");
			//のぞみ設定
			preNozomi = preParamsMap.get("nozomi");
			//寝台設定
			preShindai = preParamsMap.get("shindai");
			//飛行機設定
			preAirplane = preParamsMap.get("airplane");
			//ＪＲ設定
			preJr = preParamsMap.get("jr");
			//私鉄設定
			prePrivately = preParamsMap.get("privately");
			//表示順設定
			preSort = preParamsMap.get("sort");
			// Minimum transfer time setting, matched later by getTransferTimePos.
			preTransfer = preParamsMap.get("transfer");
			//表示件数設定
			preMaxRoute = preParamsMap.get("max_route");
			//近辺優等設定
			preNearexpress = preParamsMap.get("nearexpress");
			//料金区分設定
			preFaretype = preParamsMap.get("faretype");
			//定期券利用設定
			preUsePass = preParamsMap.get("use_pass");
			// Read only here and consumed by dealUIActive; they are never written back into the
			// result string.
			type_18kippu = preParamsMap.get("18kippu");
			type_jrpass = preParamsMap.get("jrpass");
			type_zipangu = preParamsMap.get("zipangu");
		}
	}

	/**
	 * UI設定
	 */
	private void dealUI() {
		//定期券設定押下イベント
		findViewById(R.id.dt00600_btn_teiki).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens DT00606 without extras and without waiting for a result.
				startActivity(new Intent(DT00605.this, DT00606.class));
			}
		});

		//完了ボタン押下イベント
		findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves or clears the stored settings before the result is built, so the file
				// matches what is returned.
				dealCbUseSetChange(cbUseSet.isChecked());
				Intent intent = new Intent();
				// false marks "done without searching"; the search button sends true with the same
				// params string.
				intent.putExtra("isSearch", false);
				intent.putExtra("params", dealParams());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//検索ボタン押下イベント
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dealCbUseSetChange(cbUseSet.isChecked());
				Intent intent = new Intent();
				// Same result as the finish button except that the caller is asked to search.
				intent.putExtra("isSearch", true);
				intent.putExtra("params", dealParams());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//設定チェックボックス
		cbUseSet =  findViewById(R.id.cb_use_set);
		// The checkbox starts checked exactly when the settings file holds any entry; unchecking
		// it clears the file on exit, so the choice carries over.
		SharedPreferences preferences = getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File), MODE_PRIVATE);
		cbUseSet.setChecked(!preferences.getAll().isEmpty());

		//新幹線
		cbShinkansen = findViewById(R.id.cbShinkansen);
		//のぞみ
		cbShinkansen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Fires only when the switch state changes, including the programmatic setChecked
			// calls later in dealUI and in dealUIActive. cbNozomi is assigned before any of those
			// calls, so it is never null here.
			public void onCheckedChanged(CompoundButton view, boolean isChecked){
				// A disabled nozomi switch (jrpass/zipangu mode) keeps its forced state. Because
				// dealUI sets shinkansen before nozomi, the nozomi value from params still wins
				// over this copy.
				if (cbNozomi.isEnabled()) {
					cbNozomi.setChecked(isChecked);
				}
			}
		});
		//飛行機
		cbHihoki = findViewById(R.id.cbHihoki);
		//寝台列車
		cbShindairetsuxya = findViewById(R.id.cbShindairetsuxya);
		//優等特急
		cbYuuryoutokkyuu = findViewById(R.id.cbYuuryoutokkyuu);
		//のぞみ
		cbNozomi = findViewById(R.id.cbNozomi);
		//高速バス
		cbBus = findViewById(R.id.cbBus);
		//JR
		cbJR = findViewById(R.id.cbJR);
		//私鉄
		cbShitetsu = findViewById(R.id.cbShitetsu);
		//近辺優等特急
		cbNearbyYuuryou = findViewById(R.id.cbNearbyYuuryou);
		//定期券利用
		cbTeiki = findViewById(R.id.cbTeiKiKen);

		//表示順
		spDisplayOrder = findViewById(R.id.spDisplayOrder);
		// The order of each string array must match the index mapping in the getter methods below,
		// or the wrong code will be sent.
		ArrayAdapter<String> displayOrderAdapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item_2,
				getResources().getStringArray(R.array.dt00600_display_order_array));
		displayOrderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDisplayOrder.setAdapter(displayOrderAdapter);
		//最小乗り換え時間
		spTransferTime = findViewById(R.id.spTransferTime);
		ArrayAdapter<String> transferTimeAdapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item_2,
				getResources().getStringArray(R.array.dt00600_transfer_time_array));
		transferTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTransferTime.setAdapter(transferTimeAdapter);
		//表示件数
		spResultCount = findViewById(R.id.spResultCount);
		ArrayAdapter<String> resultCountAdapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item_2,
				getResources().getStringArray(R.array.dt00600_display_count_array));
		resultCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spResultCount.setAdapter(resultCountAdapter);
		//料金区分
		spFaretype = findViewById(R.id.spFaretype);
		ArrayAdapter<String> faretypeAdapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item_2,
				getResources().getStringArray(R.array.dt00600_fare_type_array));
		faretypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFaretype.setAdapter(faretypeAdapter);
		//ＪＲ
		cbJR.setChecked(!TextUtils.equals("off" , preJr));
		//私鉄
		cbShitetsu.setChecked(!TextUtils.equals("off", prePrivately));
		//飛行機
		cbHihoki.setChecked(!TextUtils.equals("off", preAirplane));
		//新幹線
		cbShinkansen.setChecked(!TextUtils.equals("off", preShinkansen));
		//のぞみ
		cbNozomi.setChecked(!TextUtils.equals("off", preNozomi));
		//優等特急
		cbYuuryoutokkyuu.setChecked(!TextUtils.equals("off", preExpress));
		//寝台列車
		cbShindairetsuxya.setChecked(!TextUtils.equals("off", preShindai));
		//高速バス
		cbBus.setChecked(!TextUtils.equals("off", preBus));
		//近辺優等特急
		cbNearbyYuuryou.setChecked(!TextUtils.equals("off", preNearexpress));
		//定期券
		cbTeiki.setChecked(!TextUtils.equals("off", preUsePass));
		//表示件数保存
		spResultCount.setSelection("3".equals(preMaxRoute)? 0 : 1);
		//表示順保存
		spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
		//最小乗り換え時間保存
		spTransferTime.setSelection(getTransferTimePos(preTransfer));
		//料金区分保存
		if ("ticket".equals(preFaretype)) {
			// Any fare type other than "ticket", including null, selects index 0, which
			// getFareType maps back to "ic".
			spFaretype.setSelection(1);
		} else {
			spFaretype.setSelection(0);
		}
	}

	/**
	 * UI活性・非活性処理
	 */
	private void dealUIActive() {
		//18切符
		if (TextUtils.equals("on", type_18kippu)) {

			//飛行機
			cbHihoki.setChecked(false);
			// 18kippu is checked first, so when it is "on" the jrpass and zipangu flags are
			// ignored.
			cbHihoki.setEnabled(false);
			//新幹線
			cbShinkansen.setChecked(false);
			cbShinkansen.setEnabled(false);
			//のぞみ
			cbNozomi.setChecked(false);
			cbNozomi.setEnabled(false);
			//優等特急
			cbYuuryoutokkyuu.setChecked(false);
			cbYuuryoutokkyuu.setEnabled(false);
			//寝台列車
			cbShindairetsuxya.setChecked(false);
			cbShindairetsuxya.setEnabled(false);

			//ＪＲパス・ジパング
		}else if (TextUtils.equals("on", type_jrpass)
				|| TextUtils.equals("on", type_zipangu)) {

			//ＪＲ
			cbJR.setChecked(true);
			// JR is forced on and disabled; dealParams then skips the jr key because the switch is
			// disabled.
			cbJR.setEnabled(false);

			//私鉄
			cbShitetsu.setChecked(false);
			cbShitetsu.setEnabled(false);

			//飛行機
			cbHihoki.setChecked(false);
			cbHihoki.setEnabled(false);
			//のぞみ
			cbNozomi.setChecked(false);
			cbNozomi.setEnabled(false);

			//高速バス
			cbBus.setChecked(false);
			cbBus.setEnabled(false);

		}
	}

	/**
	 * 設定保存処理
	 * @param isChecked 設定チェック結果
	 */
	private void dealCbUseSetChange(boolean isChecked) {
		// Switches are stored as "on"/"off" and spinners as the same codes dealParams sends;
		// max_route is stored as the text "3" or "5".
		if(isChecked) {
			//新幹線
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shinkansen", getBooleanString(cbShinkansen.isChecked()));
			//優等設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "express", getBooleanString(cbYuuryoutokkyuu.isChecked()));
			//のぞみ設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nozomi", getBooleanString(cbNozomi.isChecked()));
			//寝台設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "shindai", getBooleanString(cbShindairetsuxya.isChecked()));
			//飛行機設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "airplane", getBooleanString(cbHihoki.isChecked()));
			//ＪＲ設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "jr", getBooleanString(cbJR.isChecked()));
			//私鉄設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "privately", getBooleanString(cbShitetsu.isChecked()));
			//バス設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "bus", getBooleanString(cbBus.isChecked()));
			//定期券利用設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "use_pass", getBooleanString(cbTeiki.isChecked()));
			//近辺優等設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "nearexpress", getBooleanString(cbNearbyYuuryou.isChecked()));
			//表示順設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "sort", getDisplayOrder());
			// Minimum transfer time code from getTransferTime.
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "transfer", getTransferTime());
			//表示件数設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "max_route", "" + getMaxRoute());
			//料金区分設定
			CommonUtility.setStrProperty(this, R.string.Comm_DT00600_Setting_File, "faretype", getFareType());
		}else{
			// Unchecked wipes the whole file, not just these keys.
			clear600Setting();
		}
	}

	/**
	 * パラメータ設定
	 */
	private String dealParams() {
		SearchResultParams srp = new SearchResultParams();
		//新幹線
		srp.shinkansen = cbShinkansen.isChecked();
		//優等設定
		srp.express = cbYuuryoutokkyuu.isChecked();
		//のぞみ設定
		srp.nozomi = cbNozomi.isChecked();
		//寝台設定
		srp.shindai = cbShindairetsuxya.isChecked();
		//飛行機設定
		srp.airplane = cbHihoki.isChecked();
		//バス設定
		srp.bus = cbBus.isChecked();
		//ＪＲ設定
		srp.jr = cbJR.isChecked();
		//私鉄設定
		srp.privately = cbShitetsu.isChecked();
		//近辺優等設定
		srp.nearexpress = cbNearbyYuuryou.isChecked();
		//定期券利用設定
		srp.use_pass = cbTeiki.isChecked();
		//表示順設定
		srp.sort = getDisplayOrder();
		srp.transfer = getTransferTime();
		//表示件数設定
		srp.max_route = getMaxRoute();
		//料金区分設定
		srp.faretype = getFareType();
		// The spinner keys are always included; the fare type goes under "init_faretype", not
		// "faretype".
		StringBuilder sb = new StringBuilder();
		sb.append("sort=").append(getDisplayOrder())
			.append("&transfer=").append(getTransferTime())
			.append("&max_route=").append(getMaxRoute())
			.append("&init_faretype=").append(getFareType());
		// True exactly when the switch differs from its starting value as implied by params.
		// Example: preShinkansen null (start checked), user unchecks: false == false, so
		// "&shinkansen=off" is appended. If left unchanged, the key is omitted. Changes forced by
		// dealUIActive count too.
		if (TextUtils.equals("off", preShinkansen) == cbShinkansen.isChecked()) {
			sb.append("&shinkansen=").append(getBooleanString(cbShinkansen.isChecked()));
		}
		if (TextUtils.equals("off", preExpress) == cbYuuryoutokkyuu.isChecked()) {
			sb.append("&express=").append(getBooleanString(cbYuuryoutokkyuu.isChecked()));
		}
		if (TextUtils.equals("off", preNozomi) == cbNozomi.isChecked()) {
			sb.append("&nozomi=").append(getBooleanString(cbNozomi.isChecked()));
		}
		if (TextUtils.equals("off", preShindai) == cbShindairetsuxya.isChecked()) {
			sb.append("&shindai=").append(getBooleanString(cbShindairetsuxya.isChecked()));
		}
		if (TextUtils.equals("off", preAirplane) == cbHihoki.isChecked()) {
			sb.append("&airplane=").append(getBooleanString(cbHihoki.isChecked()));
		}
		if (TextUtils.equals("off", preBus) == cbBus.isChecked()) {
			sb.append("&bus=").append(getBooleanString(cbBus.isChecked()));
		}
		// Disabled JR and private switches are never sent, even when the forced value differs from
		// params.
		if (cbJR.isEnabled() && TextUtils.equals("off", preJr) == cbJR.isChecked()) {
			sb.append("&jr=").append(getBooleanString(cbJR.isChecked()));
		}
		if (cbShitetsu.isEnabled() && TextUtils.equals("off", prePrivately) == cbShitetsu.isChecked()) {
			sb.append("&privately=").append(getBooleanString(cbShitetsu.isChecked()));
		}
		if (TextUtils.equals("off", preNearexpress) == cbNearbyYuuryou.isChecked()) {
			sb.append("&nearexpress=").append(getBooleanString(cbNearbyYuuryou.isChecked()));
		}
		if (TextUtils.equals("off", preUsePass) == cbTeiki.isChecked()) {
			sb.append("&use_pass=").append(getBooleanString(cbTeiki.isChecked()));
		}
		// Result looks like "sort=time&transfer=normal&max_route=5&init_faretype=ic" plus any
		// changed switches, with no leading "&".
		return sb.toString();
	}

	/**
	 * 料金区分取得
	 */
	private String getFareType() {
		// Inverse of the fare-type selection in dealUI: index 0 gives "ic", any other index gives
		// "ticket".
		if (spFaretype.getSelectedItemPosition() == 0) {
			return "ic";
		} else {
			return "ticket";
		}
	}

	/**
	 * 表示件数
	 */
	private int getMaxRoute() {
		// Index 0 gives 3 and every other index gives 5, mirroring "3".equals(preMaxRoute) ? 0 : 1
		// in dealUI.
		if (spResultCount.getSelectedItemPosition() == 0) {
			return 3;
		} else {
			return 5;
		}
	}

	/**
	 * 表示順取得
	 */
	private String getDisplayOrder() {
		// Any index other than 0 or 1, including -1 when nothing is selected, yields "transfer".
		int displayOrder = spDisplayOrder.getSelectedItemPosition();
		if (displayOrder == 0) {
			return "time";
		} else if (displayOrder == 1) {
			return "sum";
		} else {
			return "transfer";
		}
	}

	/**
	 * 最小乗り換え時間取得
	 */
	private String getTransferTime() {
		// Indexes 0 to 2 map to fixed codes; every other index, including -1, yields "fast".
		int transform = spTransferTime.getSelectedItemPosition();
		if (transform == 0) {
			return "normal";
		} else if (transform == 1) {
			return "slowly";
		} else if (transform == 2) {
			return "slow";
		} else {
			return "fast";
		}
	}

	/**
	 * 設定クリア
	 */
	private void clear600Setting() {
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File),
				MODE_PRIVATE);
		// apply() writes to disk in the background, so the clear takes effect in memory before
		// finish.
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.clear();
		edit.apply();
	}

	/**
	 * @param displayOrder 表示順
	 * @return int
	 */
	private int getDisplayOrderPos(String displayOrder) {
		// Unknown or null input gives 2, which getDisplayOrder turns into "transfer", so missing
		// values round-trip to that code.
		if ("time".equals(displayOrder)) {
			return 0;
		} else if ("sum".equals(displayOrder)) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * @param transferTime 最小乗り換え時間
	 * @return int
	 */
	private int getTransferTimePos(String transferTime) {
		// Unknown or null input gives 3, read back as "fast" by getTransferTime.
		if ("normal".equals(transferTime)) {
			return 0;
		} else if ("slowly".equals(transferTime)) {
			return 1;
		} else if ("slow".equals(transferTime)) {
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * The header menu enabled in init has no action here for the setting item.
	 */
	@Override
	protected void onClickSetting() {}

	/**
	 * Bookmark clicks do nothing on this screen.
	 */
	@Override
	protected void onClickBookmark() {}

	@Override
	protected void onClickBack() {
		// Closes without setResult and without saving or clearing the settings file, so the caller
		// receives no params.
		finish();
	}

	/**
	 * ON/OFF文字列取得
	 */
	private String getBooleanString(boolean isOn) {
		// Produces the "on"/"off" values that dealUI compares against "off" when restoring.
		if (isOn) {
			return "on";
		} else {
			return "off";
		}
	}
}
