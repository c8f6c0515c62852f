/*
 * Screen whose only code of its own hands PlainScreen the title string resource through its
 * no-argument constructor.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * DT02901画面
 * <br>
 * プッシュメッセージ(messageid)から開く画面。
 */
public class DT02901 extends PlainScreen {

    public DT02901() {
        super(R.string.title_dt02901);
    }
}
