/*
 * Only supplies the title_dt00703 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT00703画面
 * <br>
 * メニューから開く画面。
 */
public class DT00703 extends PlainScreen {

    public DT00703() {
        super(R.string.title_dt00703);
    }
}
