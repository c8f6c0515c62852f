/*
 * Only supplies the dt01300_1700 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01700画面
 * <br>
 * DT00700、ブックマーク・履歴から開く画面。
 */
public class DT01700 extends PlainScreen {

    public DT01700() {
        super(R.string.dt01300_1700);
    }
}
