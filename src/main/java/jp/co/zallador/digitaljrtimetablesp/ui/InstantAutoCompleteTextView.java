package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 入力なしでも候補を出すAutoCompleteTextView<br>
 * Filtering runs for any text, the empty text included, so the history list that the screens
 * show on focus or click stays open while the field is empty.
 */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
