/*
 * Only supplies the dt01300_1500 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01500画面
 * <br>
 * メニュー、ブックマーク・履歴から開く画面。
 */
public class DT01500 extends PlainScreen {

    public DT01500() {
        super(R.string.dt01300_1500);
    }
}
