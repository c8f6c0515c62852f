package jp.co.zallador.digitaljrtimetablesp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT03200画面
 * <br>
 * キャンペーン画面。
 */
public class DT03200 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.plain_screen);
        setHeaderTitle(R.string.title_dt03200);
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
