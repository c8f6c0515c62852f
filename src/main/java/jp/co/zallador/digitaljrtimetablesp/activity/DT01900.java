/*
 * Empty screen titled by R.string.dt01300_1900; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01900画面
 * <br>
 * ブックマーク・履歴から開く画面。
 */
public class DT01900 extends PlainScreen {

    public DT01900() {
        super(R.string.dt01300_1900);
    }
}
