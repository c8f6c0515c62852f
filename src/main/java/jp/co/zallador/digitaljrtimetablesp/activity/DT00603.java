/*
 * Lists the search history saved for DT00601, with the file's last row shown first, and lets the
 * user reopen a past search or switch into a delete mode. init reads the history file, reverses
 * it, and binds it to the adapter. It then sets the delete button and adapter flags from bFlag,
 * and the button toggles bFlag between normal and delete modes. In normal mode a tapped row goes
 * through setParams, which parses the row's third column including the saved date and time, and
 * DT00601 is started for a result. onRestart resets bFlag and calls init again, so the history
 * file is re-read and the list rebuilt.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.DT00603ListViewAdapter;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT00603 extends BaseActivity{
	public static final String TAG = "jp.co.zallador.digitaljrtimetablesp.activity.DT00603";

	/**
	 * True means delete mode: "完了" is shown, the adapter's delete images are visible and the
	 * selector is transparent. False means normal mode, where taps open a search.
	 */
	boolean bFlag = false;  //ボタンのフラグ
	/**
	 * Set by setParams from the tapped row's "lang" pair and appended to the extra sent to
	 * DT00601.
	 */
	private String lang = "";
	
	private SearchResultParams params;
	/**
	 * Guide type from the "guide_type" extra, 0 when absent, mapped to pass flags in setParams.
	 */
	private int guidType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00603);
		
		init();
	}



	private void init() {

		//  [ヘッダー] タイトル
        this.setHeaderTitle(getString(R.string.DT00603_title));


		//  [ヘッダー] セットボタンの状態
		super.setActiveHeaderMenu(true, false, true, false, false);

		final Button delete_button = (Button) findViewById(R.id.delete_button);  //削除ボタン
		
		//履歴情報を取得
		final List<String[]> lstHistory = CommonUtility.readFileLst(this, R.string.Comm_DT00601_History_File);
		final List<String[]> historyList = new ArrayList<String[]>();
		guidType = getIntent().getIntExtra("guide_type", 0); // ガイド種別
		
		// Rows are copied into a separate list before reversing, so the list returned by
		// readFileLst is not reordered.
		if (lstHistory.size() != 0) {
			for (String[] his : lstHistory) {
				historyList.add(his);
			}
		}
		// 逆順にする
		Collections.reverse(historyList);
		
		final ListView myHistoryList = (ListView) findViewById(R.id.historyList);  //新しいListView
		final DT00603ListViewAdapter Adapter = new DT00603ListViewAdapter(this, historyList);
		myHistoryList.setAdapter(Adapter);

		//ｘ削除ボタンを表示
		if(bFlag){  //完了ボタン
			delete_button.setBackgroundResource(R.drawable.dt00603_button_finish);
			delete_button.setText("完了");
			Adapter.imgVisibility = true;
			delete_button.setPressed(true);
			Adapter.notifyDataSetChanged();  //更新
			myHistoryList.setSelector(android.R.color.transparent);
		}else{  //削除ボタン
			// Normal-mode setup: besides hiding the delete images, every per-row mark is cleared
			// below.
			delete_button.setBackgroundResource(R.drawable.dt00603_button_delete);
			delete_button.setText("削除");
			Adapter.imgVisibility = false;
			Adapter.imgDVisible = false;
			// A new boolean array has one false entry per row, so no row keeps a delete mark; it
			// is sized from the adapter's current count.
			Adapter.imgVisible = new boolean[Adapter.getCount()];
			delete_button.setPressed(false);
			Adapter.notifyDataSetChanged();  //更新
			myHistoryList.setSelector(android.R.drawable.list_selector_background);
		}

		// Each press flips between the two modes; leaving delete mode clears imgDVisible and all
		// per-row marks before notifyDataSetChanged redraws the rows.
		delete_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!bFlag){  //削除ボタン押下状態
					delete_button.setBackgroundResource(R.drawable.dt00603_button_finish);
					delete_button.setText("完了");
					Adapter.imgVisibility = true;
					delete_button.setPressed(true);
					bFlag = true;
					Adapter.notifyDataSetChanged();  //更新
					myHistoryList.setSelector(android.R.color.transparent);
				}else{  //完了ボタン押下状態
					delete_button.setBackgroundResource(R.drawable.dt00603_button_delete);
					delete_button.setText("削除");
					Adapter.imgVisibility = false;
					Adapter.imgDVisible = false;
					Adapter.imgVisible = new boolean[Adapter.getCount()];
					delete_button.setPressed(false);
					bFlag = false;
					Adapter.notifyDataSetChanged();  //更新
					
					//  リストビューのタッチを可能にする
					myHistoryList.setSelector(android.R.drawable.list_selector_background);
				}
			}
		});

        myHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap never opens a search; if a delete control is showing, the
				// tap hides it by clearing every row mark, otherwise nothing happens.
				if(bFlag){  //削除ボタン押下状態
					if(Adapter.imgDVisible==true){
						Adapter.imgDVisible = false;
						// 全て初期化 (Listの一覧と同じサイズの配列)
						Adapter.imgVisible = new boolean[Adapter.getCount()];
						// データセットの変更を通知
						Adapter.notifyDataSetChanged();
					}

				}else{  //完了ボタン押下状態
					// 乗換情報へ遷移する
					// パラメータを設定し、乗換案内画面に遷移する
					String[] item = (String[]) Adapter.getItem(position);
					// setParams also fills lang, so it must run before the extra is built.
					params = setParams(item);
					
	                Intent intent = new Intent();
	                intent.setClass(DT00603.this, DT00601.class);
	                intent.putExtra("params", params.toString()+"&lang="+lang);	            
	                // Request code 100; onActivityResult only forwards to super, and the list is
	                // rebuilt by onRestart when this screen comes back.
	                startActivityForResult(intent, 100);
				}
				
			}
        });
	}
	
	
	/**
	 * 検索条件設定について、一時使用する
	 */
	private SearchResultParams setParams(String[] data) {
		// Unlike the bookmark version, this reads the row's index 2 column and keeps the saved
		// year, month, day, hour and minute instead of the current time; keys absent from the
		// string keep SearchResultParams defaults.
		params = new SearchResultParams();
		
		// リストに応じてActivityで保存されている検索条件をセットする
		String[] histories = (data[2]).split("&");

		for (String key : histories) {
			// A pair with no "=" or an empty value splits to one piece and is skipped.
			if (!(key.split("=").length > 1)){
				continue;
			}

			String param = key.split("=")[0];
			String condition = key.split("=")[1];

			if (param.equals("arv_node")) {
				params.arv_node = condition; // 到着地
			} else if (param.equals("dep_node")) {
				params.dep_node = condition; // 出発地
			} else if (param.equals("via_node01")) {
				params.via_node01 = condition; // 経由地
			} else if (param.equals("via_node02")) {
				params.via_node02 = condition;		
			} else if (param.equals("via_node03")) {
				params.via_node03 = condition;
			} else if (param.equals("shinkansen")) {
				// Only the exact value "on" sets a flag; any other value clears it.
				if (condition.equals("on")) {
					params.shinkansen = true; // 新幹線
				} else {
					params.shinkansen = false;
				}
			} else if (param.equals("express")) {
				if (condition.equals("on")) {
					params.express = true; // 特急
				} else {
					params.express = false;
				}
			} else if (param.equals("nozomi")) {
				if (condition.equals("on")) {
					params.nozomi = true;
				} else {
					params.nozomi = false;
				}
			} else if (param.equals("shindai")) {
				if (condition.equals("on")) {
					params.shindai = true;
				} else {
					params.shindai = false;
				}
			} else if (param.equals("airplane")) {
				if (condition.equals("on")) {
					params.airplane = true; // 航空機
				} else {
					params.airplane = false;
				}
			} else if (param.equals("bus")) {
				if (condition.equals("on")) {
					params.bus = true; // バス
				} else {
					params.bus = false;
				}
			} else if (param.equals("jr")) {
				if (condition.equals("on")) {
					params.jr = true; // JR
				} else {
					params.jr = false;
				}
			} else if (param.equals("privately")) {
				if (condition.equals("on")) {
					params.privately = true; // 民鉄
				} else {
					params.privately = false;
				}
			} else if (param.equals("sort")) {
				params.sort = condition; // 並べ替え
			} else if (param.equals("transfer")) {
				params.transfer = condition; // 乗換時間スライダー
			} else if (param.equals("max_route")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
				// not caught.
				params.max_route = Integer.parseInt(condition);	// 最大表示件数
			} else if (param.equals("nearexpress")) {
				if (condition.equals("on")) {
					params.nearexpress = true;	// 最寄り特急検索
				} else {
					params.nearexpress = false;
				}
			} else if (param.equals("faretype")) {
				params.faretype = condition;	// 運賃種別
			} else if (param.equals("use_pass")) {
				if (condition.equals("on")) {
					params.use_pass = true; // 経路検索で特定の乗車券を使用する
				} else {
					params.use_pass = false;
				}
			} else if (param.equals("lang")) { // 言語設定
				lang = condition;
			} else if (param.equals("year")) {//年の条件
				// 保存した年月日時を設定する
				params.year = Integer.parseInt(condition);
			} else if (param.equals("month")) {//月の条件
				// Drops one leading zero before parsing, e.g. "09" becomes "9" and then 9.
				if (condition.startsWith("0")) {
					condition = condition.substring(1);
				}
				params.month = Integer.parseInt(condition);
			} else if (param.equals("day")) {//日の条件
				if (condition.startsWith("0")) {
					condition = condition.substring(1);
				}
				params.day = Integer.parseInt(condition);
			} else if (param.equals("hour")) {//時の条件
				if (condition.startsWith("0")) {
					condition = condition.substring(1);
				}
				params.hour = Integer.parseInt(condition);
			} else if (param.equals("minute")) {//分の条件
				if (condition.startsWith("0")) {
					condition = condition.substring(1);
				}
				params.minute = Integer.parseInt(condition);
			}
		}

		// ガイドの種別に対する設定
		if (guidType == 1) {		//    1 ： JRPASS
			params.jrpass = true;
			params.kippu18 = false;
			params.zipangu = false;
		}else if(guidType == 2){	//   2 : ZIPANGU
			params.zipangu = true;
			params.kippu18 = false;
			params.jrpass = false;
		} else if(guidType == 3){	//   3 : KIPPU18
			params.kippu18 = true;
			params.jrpass = false;
			params.zipangu = false;
		} else { //0 : 未選択
			params.jrpass = false;
			params.kippu18 = false;
			params.zipangu = false;
		}


		// Fixed to "departure"; the loop above reads no search type from the stored string.
		params.search_type = "departure";

		return params;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 再描画のため、initを呼ぶ
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting the flag before init makes the rebuilt screen start in normal mode.
		bFlag = false;
		init();
	}

	/**
	 * The bookmark, setting and back header handlers are empty, so those buttons do nothing here.
	 */
	@Override
	protected void onClickBookmark() {
		// 遷移させない

	}

	@Override
	protected void onClickSetting() {
		// 遷移させない

	}

	@Override
	protected void onClickBack() {
		// 遷移させない

	}
}
