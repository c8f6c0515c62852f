/*
 * Only supplies the dt01300_702 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT00702画面
 * <br>
 * ブックマーク・履歴から開く画面。
 */
public class DT00702 extends PlainScreen {

    public DT00702() {
        super(R.string.dt01300_702);
    }
}
