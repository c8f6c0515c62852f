/*
 * Spinner that also reports a reselection of the current position to its OnItemSelectedListener,
 * which a plain Spinner does not notify.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * DT00300
 */
public class DT00300EkiSpinner extends Spinner {

    //前回の位置を記録する
    private int lastPos = -1;

    public DT00300EkiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        //前回と同じ場合、スピンナータップのイベント発生
        if (lastPos == position) {
            // lastPos starts at -1, so the first call never fires here. For example, calling
            // setSelection(2) twice fires onItemSelected for position 2 on the second call. A
            // listener must be set by then.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
        lastPos = position;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        //前回と同じ場合、スピンナータップのイベント発生
        if (lastPos == position) {
            // Gives the same repeat notification as the two-argument overload, and both share
            // lastPos.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
        lastPos = position;
    }
}
