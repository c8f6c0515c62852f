/*
 * Hosts the DT00604F fragment in the fl container, passing it the caller's "params" string and the
 * tag "604". It then returns the user's chosen date, time and search type to the caller. Both
 * fragment callbacks build a query string with dealParams, put it in a result intent with
 * RESULT_OK and finish. rightClick marks the result isSearch true and leftClick marks it false, so
 * the caller can tell a search request from a condition update.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.SearchResultParams;

public class DT00604 extends BaseActivity {
	public static final String TAG = "jp.co.zallador.digitaljrtimetablesp.activity.DT00604";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00604);
		
		init();
	}
	
	private void init() {
		//  [ヘッダー] タイトル
        this.setHeaderTitle(getString(R.string.DT00604_title));
		//  [ヘッダー] セットボタンの状態
		super.setActiveHeaderMenu(true, false, true, false, false);

		// 遷移元画面よりデータを取得
    	String params = getIntent().getStringExtra("params");
        DT00604F fragment = DT00604F.newInstance(params, "604"); // 引数に遷移元画面の名前
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl, fragment);
        transaction.commit();
        fragment.setClickListener(new DT00604F.ClickListener() {
			
			@Override
			public void rightClick(Calendar c, int hour, int minute, String searchType) {
				/*
				 * 検索
				 */
				Intent intent = new Intent();
				intent.putExtra("isSearch", true);
				// Calendar.MONTH counts from zero, so December gives 11 + 1 = 12.
				intent.putExtra("params",
						dealParams(c.get(Calendar.YEAR),
								c.get(Calendar.MONTH)+1,
								c.get(Calendar.DAY_OF_MONTH),
								hour,
								minute,
								searchType));
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void leftClick(Calendar c, int hour, int minute, String searchType) {
				/*
				 * 条件更新
				 */
				Intent intent = new Intent();
				intent.putExtra("isSearch", false);
				intent.putExtra("params",
						dealParams(c.get(Calendar.YEAR),
								c.get(Calendar.MONTH)+1,
								c.get(Calendar.DAY_OF_MONTH),
								hour,
								minute,
								searchType));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        
	}
	
	/**
	 * Only date, time and search type are set; every other field keeps the SearchResultParams
	 * default in the returned query string.
	 */
	private String dealParams(int year,int month,int day,int hour,int minute, String search_type){
		SearchResultParams params = new SearchResultParams();
		params.year = year;
		params.month = month;
		params.day = day;
		params.hour = hour;
		params.minute = minute;
		params.search_type = search_type;
		
		return params.toString();
	}


	/**
	 * The bookmark, setting and back header handlers are empty, so those buttons do nothing on
	 * this screen.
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
