/*
 * Base for screens with no content. A subclass passes a title string resource to the constructor.
 * onCreate then inflates plain_screen, sets that title, hides the bookmark and setting buttons,
 * and copies the "params" intent extra into params. Back finishes the activity; bookmark and
 * setting clicks do nothing.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.os.Bundle;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * 中身の無い画面の共通部分
 * <br>
 * ヘッダーにタイトルと戻るボタンだけを持ち、呼び出し元から渡された画面パラメータを受け取る。
 */
public abstract class PlainScreen extends BaseActivity {

    /**
     * タイトルの文字列リソース
     */
    private final int titleResId;

    /**
     * 呼び出し元から渡された画面パラメータ
     */
    protected String params;

    protected PlainScreen(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.plain_screen);
        setHeaderTitle(titleResId);
        setBtnBookmarkVisibility(View.INVISIBLE);
        setBtnSettingVisibility(View.INVISIBLE);
        // Null when the launching intent carries no "params" extra.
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
