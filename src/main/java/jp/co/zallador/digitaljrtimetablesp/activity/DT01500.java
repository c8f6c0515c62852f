package jp.co.zallador.digitaljrtimetablesp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01500画面
 * <br>
 * メニュー、ブックマーク・履歴から開く画面。
 */
public class DT01500 extends BaseActivity {

    /**
     * 呼び出し元から渡された画面パラメータ
     */
    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.plain_screen);
        setHeaderTitle(R.string.dt01300_1500);
        setBtnBookmarkVisibility(View.INVISIBLE);
        setBtnSettingVisibility(View.INVISIBLE);
        params = getIntent().getStringExtra("params");
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
    }
}
