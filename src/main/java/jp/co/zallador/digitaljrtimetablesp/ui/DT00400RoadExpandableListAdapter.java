package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
public class DT00400RoadExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * 路線情報
     */
    private List<Map<String, Object>> listDataHeader;
    /**
     * 路線名ごとの線区情報
     */
    private Map<String, List<Map<String, Object>>> listDataChild;
    /**
     * インフレート
     */
    private LayoutInflater mInflater;
    /**
     * コンテキスト
     */
    private Context context;
    /**
     * 文字サイズ
     */
    private int textSize;
    /**
     * クリックイベント
     */
    private boolean clickFlg;

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listDataHeader 路線リスト
     * @param listDataChild 線区リスト
     */
    public DT00400RoadExpandableListAdapter(Context context, List<Map<String, Object>> listDataHeader,
            Map<String, List<Map<String, Object>>> listDataChild) {
        mInflater = LayoutInflater.from(context);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.context = context;
    }

    /**
     * 文字サイズを設定する。
     * @param textSize1
     */
    public void setTextSize(int textSize1) {
        this.textSize = textSize1;
    }

    /**
     * クリック状態を設定する。<br>
     * @param clickFlg1
     */
    public void setClickFlg(boolean clickFlg1) {
        this.clickFlg = clickFlg1;
    }

    /**
     * データをクリアする。
     */
    public void clearData() {
        listDataHeader.clear();
        listDataChild.clear();
        notifyDataSetChanged();
    }

    private List<Map<String, Object>> getChildren(int groupPosition) {
        return listDataChild.get((String) listDataHeader.get(groupPosition).get("road"));
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = (TextView) mInflater.inflate(R.layout.dt00400_elist_group, null);
        textView.setTextSize(textSize);
        textView.setText((String) listDataHeader.get(groupPosition).get("road"));
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Map<String, Object> senku = getChildren(groupPosition).get(childPosition);
        TextView textView = (TextView) mInflater.inflate(R.layout.dt00400_elist_child, null);
        textView.setTextSize(textSize);
        textView.setText((String) senku.get("senku"));
        textView.setOnClickListener(new myOnClickListener((String) senku.get("senkuId")));
        textView.setBackgroundResource(android.R.drawable.list_selector_background);
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * クリックイベント
     */
    public class myOnClickListener implements View.OnClickListener {
        private String senkuId;

        public myOnClickListener(String senkuId) {
            this.senkuId = senkuId;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap starts DT00900 until setClickFlg(false) is called.
            if (!clickFlg) {
                Intent intent = new Intent();
                intent.setClass(context, DT00900.class);
                intent.putExtra("params", "gamenid=DT00900&senkuid=" + senkuId);
                context.startActivity(intent);
            }
            clickFlg = true;
        }
    }
}
