/*
 * Only supplies the title_dt01600 string resource to PlainScreen; all behaviour is inherited.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT01600画面
 * <br>
 * メニューから開く画面。
 */
public class DT01600 extends PlainScreen {

    public DT01600() {
        super(R.string.title_dt01600);
    }
}
