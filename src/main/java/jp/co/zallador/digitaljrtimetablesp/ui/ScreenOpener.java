package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 画面遷移のクリックイベント<br>
 * Makes the click listeners of list rows that open a screen with params. With clickOnce only the
 * first tap of the list opens a screen, until setClickFlg(false) is called.
 */
public class ScreenOpener {
    /**
     * コンテキスト
     */
    private Context context;
    /**
     * 最初のタップだけ遷移する
     */
    private boolean clickOnce;
    /**
     * クリックイベント
     */
    private boolean clickFlg;

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param clickOnce trueで最初のタップだけ遷移する
     */
    public ScreenOpener(Context context, boolean clickOnce) {
        this.context = context;
        this.clickOnce = clickOnce;
    }

    /**
     * クリック状態を設定する。<br>
     * @param clickFlg1
     */
    public void setClickFlg(boolean clickFlg1) {
        this.clickFlg = clickFlg1;
    }

    /**
     * @param page 遷移先画面
     * @param params 遷移先へ渡すparams
     * @return 行のクリックイベント
     */
    public View.OnClickListener open(final Class<?> page, final String params) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickFlg) {
                    Intent intent = new Intent();
                    intent.setClass(context, page);
                    intent.putExtra("params", params);
                    context.startActivity(intent);
                }
                clickFlg = clickOnce;
            }
        };
    }
}
