package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;

/**
 * Expandable list adapter for the train search. Groups supply resshya (the train name); the
 * children of a group are listed under that name. A child of resshyaType "0" is the train itself
 * (resshyaId) and opens its timetable (DT00800); a child of type "1" is a line section
 * (resshyaSenkuId, resshyaSenku) and opens its vertical timetable (DT00900). Children of other
 * types carry no id and open nothing.
 */
public class DT00400TrainExpandableListAdapter extends DT00400ExpandableListAdapter {

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listDataHeader 列車名リスト
     * @param listDataChild 列車・線区リスト
     */
    public DT00400TrainExpandableListAdapter(Context context, List<Map<String, Object>> listDataHeader,
            Map<String, List<Map<String, Object>>> listDataChild) {
        super(context, listDataHeader, listDataChild, "resshya");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Map<String, Object> child = getChild(groupPosition, childPosition);
        String resshyaType = (String) child.get("resshyaType");
        TextView textView = (TextView) mInflater.inflate(R.layout.dt00400_elist_child, null);
        textView.setTextSize(textSize);
        if ("0".equals(resshyaType)) {
            // 優等列車: 列車の時刻表へ
            textView.setText(getGroupName(groupPosition));
            textView.setOnClickListener(opener.open(DT00800.class,
                    "gamenid=DT00800&trainid=" + child.get("resshyaId")));
            textView.setBackgroundResource(android.R.drawable.list_selector_background);
        } else if ("1".equals(resshyaType)) {
            // その他の列車: 線区の縦型時刻表へ
            textView.setText((String) child.get("resshyaSenku"));
            textView.setOnClickListener(opener.open(DT00900.class,
                    "gamenid=DT00900&senkuid=" + child.get("resshyaSenkuId")));
            textView.setBackgroundResource(android.R.drawable.list_selector_background);
        }
        return textView;
    }
}
