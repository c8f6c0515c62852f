/*
 * Empty screen titled by R.string.dt01300_2200; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02200画面
 * <br>
 * ブックマーク・履歴から開く画面。
 */
public class DT02200 extends PlainScreen {

    public DT02200() {
        super(R.string.dt01300_2200);
    }
}
