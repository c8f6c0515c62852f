package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01801;

/**
 * List adapter for the area index. Each map supplies areaId, areaName and gamenType; a tap opens
 * the lines of that area (DT01801), only once until setClickFlg(false) is called.
 */
public class DT01800Adapter extends ScreenListAdapter {

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listData エリアリスト
     */
    public DT01800Adapter(Context context, List<Map<String, Object>> listData) {
        super(context, listData, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> area = listData.get(position);
        TextView textView = (TextView) mInflater.inflate(R.layout.simple_list_item, null);
        textView.setTextSize(textSize);
        textView.setText((String) area.get("areaName"));
        textView.setOnClickListener(opener.open(DT01801.class, "gamenid=DT01801&areaid=" + area.get("areaId")
                + "&areaname=" + area.get("areaName") + "&gamen_type=" + area.get("gamenType")));
        textView.setBackgroundResource(android.R.drawable.list_selector_background);
        return textView;
    }
}
