package jp.co.zallador.digitaljrtimetablesp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01600画面
 * <br>
 * メニューから開く画面。
 */
public class DT01600 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.plain_screen);
        setHeaderTitle(R.string.title_dt01600);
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
