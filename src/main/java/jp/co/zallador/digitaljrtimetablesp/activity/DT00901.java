/*
 * Customization form for the vertical timetable. The finish button turns the radio choice and the
 * checkbox into a params string, returns it with result code 1 and closes. Back closes without any
 * result.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * [DT00901] 縦型時刻表カスタマイズ画面
 * <br>
 * DT00900 から params(senkuid, date)で起動され、選んだ表示(view)とオプション(option)を
 * 結果コード1の params (view=0/1, option=0/1) で返す。
 */
public class DT00901 extends BaseActivity {
	public static final String TAG = DT00901.class.getName();

	private RadioGroup rgView;
	private CheckBox cbOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00901);
		setHeaderTitle(R.string.dt00901_title);
		setActiveHeaderMenu(true, false, true, false, false);
		setBtnSettingVisibility(View.INVISIBLE);

		rgView = (RadioGroup) findViewById(R.id.dt00901_rg_view);
		cbOption = (CheckBox) findViewById(R.id.dt00901_cb_option);

		//完了ボタン押下イベント
		findViewById(R.id.dt00901_btn_finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first radio button gives view=0, and any other state, including nothing
				// checked (-1), gives view=1. For example, the first button with the box ticked
				// yields "view=0&option=1".
				StringBuilder params = new StringBuilder();
				params.append("view").append("=")
						.append(rgView.getCheckedRadioButtonId() == R.id.dt00901_rb_view_0 ? "0" : "1");
				params.append("&").append("option").append("=").append(cbOption.isChecked() ? "1" : "0");
				Log.v(TAG, "[params]" + params.toString());

				Intent intent = new Intent();
				intent.putExtra("params", params.toString());
				// DT00900 は結果コード1の時だけ再検索する
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void onClickBack() {
		// 結果を設定しないので、DT00900 は再検索しない
		finish();
	}

	/**
	 * Empty because setActiveHeaderMenu makes the bookmark button invisible, and invisible views
	 * receive no clicks.
	 */
	@Override
	protected void onClickBookmark() {}

	/**
	 * Empty because the setting button is set INVISIBLE in onCreate.
	 */
	@Override
	protected void onClickSetting() {}
}
