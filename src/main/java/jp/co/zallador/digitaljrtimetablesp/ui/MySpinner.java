package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.widget.Spinner;

//项目的Spinner类（继承系统的Spinner）
public class MySpinner extends Spinner {
    public MySpinner(Context context) {
        super(context);
    }

    /**
     * A listener must already be set, because it is called directly when the current position is
     * selected again.
     */
    public void setSelection(int position, boolean animate) {
        // Must be compared before super changes the selection.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
