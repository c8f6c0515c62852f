/*
 * Screen whose only code of its own hands PlainScreen the title string resource through its
 * no-argument constructor.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT03200画面
 * <br>
 * キャンペーン画面。
 */
public class DT03200 extends PlainScreen {

    public DT03200() {
        super(R.string.title_dt03200);
    }
}
