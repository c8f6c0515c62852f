/*
 * Empty screen titled by R.string.title_dt02500; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02500画面
 * <br>
 * チケット購入画面。購入処理は無い。
 */
public class DT02500 extends PlainScreen {

    public DT02500() {
        super(R.string.title_dt02500);
    }
}
