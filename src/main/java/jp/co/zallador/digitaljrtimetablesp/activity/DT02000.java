/*
 * Empty screen titled by R.string.title_dt02000; PlainScreen supplies the layout, header and the
 * params extra.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02000画面
 * <br>
 * メニューから開く画面。
 */
public class DT02000 extends PlainScreen {

    public DT02000() {
        super(R.string.title_dt02000);
    }
}
