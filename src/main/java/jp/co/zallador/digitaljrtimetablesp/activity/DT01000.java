/*
 * Only supplies the dt01300_1000 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01000画面
 * <br>
 * ブックマーク・履歴から開く画面。
 */
public class DT01000 extends PlainScreen {

    public DT01000() {
        super(R.string.dt01300_1000);
    }
}
