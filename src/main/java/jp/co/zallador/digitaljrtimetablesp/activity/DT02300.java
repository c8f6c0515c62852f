/*
 * Empty screen titled by R.string.dt01300_2300; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02300画面
 * <br>
 * メニュー、ブックマーク・履歴から開く画面。
 */
public class DT02300 extends PlainScreen {

    public DT02300() {
        super(R.string.dt01300_2300);
    }
}
