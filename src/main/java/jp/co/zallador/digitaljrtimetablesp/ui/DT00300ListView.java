package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * 最寄り駅ポップアップのリスト<br>
 * Like the station candidate popup of DT00300, a list of more than 5 rows is 5.7 rows high, so
 * the partly shown row hints that the list scrolls.
 */
public class DT00300ListView extends ListView {

    public DT00300ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getAdapter() != null && getAdapter().getCount() > 5) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (getResources().getDimensionPixelSize(R.dimen.dt00300_simple_spinner_item) * 5.7),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
