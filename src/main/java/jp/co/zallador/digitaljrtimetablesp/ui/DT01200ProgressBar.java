package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * データ更新の進捗バー<br>
 * A horizontal bar unless the layout gives another style. ProgressBar itself takes setProgress
 * from a worker thread and redraws on the UI thread.
 */
public class DT01200ProgressBar extends ProgressBar {

    public DT01200ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public DT01200ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
