/*
 * Shows the saved bookmarks that came from the DT00601 screen as a list, and when one is tapped it
 * rebuilds that bookmark's search conditions and opens DT00601 with them. init reads the bookmark
 * file and keeps only rows whose third column is "DT00601". It then either reveals the empty-state
 * layout or binds the rows to a list adapter. setParams parses the tapped row's fourth column as
 * "key=value" pairs joined by "&", applies the guide type from the launching intent, and stamps
 * the current date and time, so a bookmarked route is searched as departing now.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.DT00602ListViewAdapter;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT00602 extends BaseActivity{
	public static final String TAG = "jp.co.zallador.digitaljrtimetablesp.activity.DT00602";

	/**
	 * Stays empty until setParams meets a "lang" pair; it keeps the value from an earlier tap if
	 * the current row has none.
	 */
	private String lang = "";
	private List<String[]> bookmarkList;
	private SearchResultParams params;
	/**
	 * Guide type read once in init; setParams maps 1, 2 and 3 to the jrpass, zipangu and kippu18
	 * flags and any other value to all three off.
	 */
	private int guidType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00602);
		
		init();
	}



	private void init() {

		//  [ヘッダー] タイトル
        this.setHeaderTitle(getString(R.string.DT00602_title));

		//  [ヘッダー] セットボタンの状態
		super.setActiveHeaderMenu(true, false, true, false, false);

		//お気に入りファイル取得
		final List<String[]> lstBookmark = CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);
		// A missing extra gives 0, which setParams treats as no guide selected.
		guidType = getIntent().getIntExtra("guide_type", 0); // ガイド種別
		
		bookmarkList = new ArrayList<String[]>();
	
		// DT00601のお気に入りのみを抽出
		if (lstBookmark.size() != 0){
			for (String[] bookmark : lstBookmark) {
				// Each row needs at least four columns: index 2 is compared here and setParams
				// reads index 3.
				if(bookmark[2].equals("DT00601")){
					bookmarkList.add(bookmark);
				}
			}
		}
		
		final ListView myRouteList = (ListView) findViewById(R.id.myRouteList);  //新しいListView
		final LinearLayout linear_gone = (LinearLayout) findViewById(R.id.linear_gone);  //layout
		
		// With no DT00601 rows only the empty-state layout is shown; no adapter or click listener
		// is attached.
		if (bookmarkList.size() == 0) {
			linear_gone.setVisibility(View.VISIBLE);
		} else {
			final DT00602ListViewAdapter Adapter = new DT00602ListViewAdapter(this, bookmarkList);
			myRouteList.setAdapter(Adapter);
		
	        myRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// パラメータを設定し、乗換案内画面に遷移する
					String[] item = (String[]) Adapter.getItem(position);
					// setParams also sets lang, so it must run before the extra below is built.
					params = setParams(item);
					
					// 乗換情報へ遷移する
	                Intent intent = new Intent();
	                intent.setClass(DT00602.this, DT00601.class);
	                // The extra is the query string of params with "&lang=" and the parsed
	                // language appended, e.g. "...&lang=en", or ending in "&lang=" when no
	                // language was stored.
	                intent.putExtra("params", params.toString()+"&lang="+lang);
	                startActivity(intent);
				}
	        });				
			
		}
	}
	
	/**
	 * 検索条件設定について、一時使用する
	 */
	private SearchResultParams setParams(String[] data) {
		
		// Every call builds a fresh SearchResultParams, stores it in the field and returns it;
		// keys absent from the stored string keep that class's defaults.
		params = new SearchResultParams();
		
		// リストに応じてActivityで保存されている検索条件をセットする
		String[] histories = (data[3]).split("&");

		for (String key : histories) {
			// A pair with no "=" or an empty value, such as "via_node01=", splits to one piece and
			// is skipped; for "a=b=c" only "b" is kept as the value.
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
				params.via_node01 = condition; // 経由地1 
			} else if (param.equals("via_node02")) {
				params.via_node02 = condition; // 経由地2		
			} else if (param.equals("via_node03")) {
				params.via_node03 = condition; // 経由地3	
			} else if (param.equals("shinkansen")) {
				// Only the exact value "on" sets a flag; any other value, such as "off", clears
				// it.
				if (condition.equals("on")) {
					params.shinkansen = true; // 新幹線利用
				} else {
					params.shinkansen = false;
				}
			} else if (param.equals("express")) {
				if (condition.equals("on")) {
					params.express = true; // 特急利用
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
					params.airplane = true; // 航空機利用
				} else {
					params.airplane = false;
				}
			} else if (param.equals("bus")) {
				if (condition.equals("on")) {
					params.bus = true; // バス利用
				} else {
					params.bus = false;
				}
			} else if (param.equals("jr")) {
				if (condition.equals("on")) {
					params.jr = true; // JR利用
				} else {
					params.jr = false;
				}
			} else if (param.equals("privately")) {
				if (condition.equals("on")) {
					params.privately = true; // 民鉄利用
				} else {
					params.privately = false;
				}
			} else if (param.equals("sort")) {
				params.sort = condition;	// 並び替え
			} else if (param.equals("transfer")) {
				params.transfer = condition;	// 乗換時間スライダー
			} else if (param.equals("max_route")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
				// not caught here.
				params.max_route = Integer.parseInt(condition);	//最大表示件数
			} else if (param.equals("faretype")) {
				params.faretype = condition;	//運賃種別
			} else if (param.equals("nearexpress")) {
				if (condition.equals("on")) {
					params.nearexpress = true; // 最寄り特急 利用
				} else {
					params.nearexpress = false;
				}
			} else if (param.equals("use_pass")) {//乗車券フラグ
				if (condition.equals("on")) {
					params.use_pass = true;
				} else {
					params.use_pass = false;
				}
			} else if (param.equals("lang")) { // 遷移先言語
				lang = condition;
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
		
		// The current device time replaces any stored time; at 09:05 on 3 March, month is 2 + 1 =
		// 3 because Calendar.MONTH counts from zero.
		Calendar calendar = Calendar.getInstance();// カレンダーインスタンスの取得
		params.year = calendar.get(Calendar.YEAR);//年の設定
		params.month = calendar.get(Calendar.MONTH)+1;//月の設定
		params.day = calendar.get(Calendar.DAY_OF_MONTH);//日の設定
		params.hour = calendar.get(Calendar.HOUR_OF_DAY);//時の設定
		params.minute = calendar.get(Calendar.MINUTE);//分の設定
		
		// Fixed to "departure"; any search type in the stored string is not read.
		params.search_type = "departure";
		
		return params;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The bookmark, setting and back header handlers are overridden with empty bodies, so those
	 * buttons do nothing on this screen.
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
