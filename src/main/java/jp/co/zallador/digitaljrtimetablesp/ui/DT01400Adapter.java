package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * List adapter for the usage history. Each map supplies title, type (the screen id), brief (the
 * params the screen was opened with) and date (yyyyMMddHHmmss). Every tap opens that screen again
 * with the same params.
 */
public class DT01400Adapter extends ScreenListAdapter {
    /**
     * Screen id → class and label, the same table as the bookmark list.
     */
    private DT01300DeletableAdapter typeTable;

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listData 履歴リスト
     */
    public DT01400Adapter(Context context, List<Map<String, Object>> listData) {
        super(context, listData, false);
        this.typeTable = new DT01300DeletableAdapter(context, listData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.bookmark_item, null);
        Map<String, Object> history = listData.get(position);
        Object[] typeInfo = typeTable.getButtonClick((String) history.get("type"));

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTextSize(textSize);
        title.setText((String) history.get("title"));
        TextView type = (TextView) view.findViewById(R.id.type);
        type.setTextSize(textSize - 5);
        type.setText((String) typeInfo[2]);
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setTextSize(textSize - 5);
        date.setText(CommonUtility.getFormatDateYMDHM((String) history.get("date")));

        view.setOnClickListener(opener.open((Class<?>) typeInfo[0], (String) history.get("brief")));
        view.setBackgroundResource(android.R.drawable.list_selector_background);
        return view;
    }
}
