/*
 * Empty screen titled by R.string.dt01300_2100; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02100画面
 * <br>
 * ブックマーク・履歴から開く画面。
 */
public class DT02100 extends PlainScreen {

    public DT02100() {
        super(R.string.dt01300_2100);
    }
}
