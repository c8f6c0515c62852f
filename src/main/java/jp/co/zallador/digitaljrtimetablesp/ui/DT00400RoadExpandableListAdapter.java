package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;

/**
 * Expandable list adapter for the line search. Groups supply roadId and road; the children of a
 * group are listed under its road name and supply senkuId and senku. A child tap opens the
 * vertical timetable of that line section (DT00900).
 */
public class DT00400RoadExpandableListAdapter extends DT00400ExpandableListAdapter {

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listDataHeader 路線リスト
     * @param listDataChild 線区リスト
     */
    public DT00400RoadExpandableListAdapter(Context context, List<Map<String, Object>> listDataHeader,
            Map<String, List<Map<String, Object>>> listDataChild) {
        super(context, listDataHeader, listDataChild, "road");
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Map<String, Object> senku = getChild(groupPosition, childPosition);
        TextView textView = (TextView) mInflater.inflate(R.layout.dt00400_elist_child, null);
        textView.setTextSize(textSize);
        textView.setText((String) senku.get("senku"));
        textView.setOnClickListener(opener.open(DT00900.class, "gamenid=DT00900&senkuid=" + senku.get("senkuId")));
        textView.setBackgroundResource(android.R.drawable.list_selector_background);
        return textView;
    }
}
