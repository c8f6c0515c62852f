package jp.co.zallador.digitaljrtimetablesp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02500画面
 * <br>
 * チケット購入画面。購入処理は無い。
 */
public class DT02500 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.plain_screen);
        setHeaderTitle(R.string.title_dt02500);
        setBtnBookmarkVisibility(View.INVISIBLE);
        setBtnSettingVisibility(View.INVISIBLE);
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
