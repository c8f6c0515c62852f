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
import jp.co.zallador.digitaljrtimetablesp.activity.DT00800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;

/**
 * Expandable list adapter for the train search. Groups supply resshya (the train name); the
 * children of a group are listed under that name. A child of resshyaType "0" is the train itself
 * (resshyaId) and opens its timetable (DT00800); a child of type "1" is a line section
 * (resshyaSenkuId, resshyaSenku) and opens its vertical timetable (DT00900). Children of other
 * types carry no id and open nothing.
 */
public class DT00400TrainExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * 列車名
     */
    private List<Map<String, Object>> listDataHeader;
    /**
     * 列車名ごとの列車・線区情報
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
     * @param listDataHeader 列車名リスト
     * @param listDataChild 列車・線区リスト
     */
    public DT00400TrainExpandableListAdapter(Context context, List<Map<String, Object>> listDataHeader,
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

    private String getResshya(int groupPosition) {
        return (String) listDataHeader.get(groupPosition).get("resshya");
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(getResshya(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(getResshya(groupPosition)).get(childPosition);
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
        textView.setText(getResshya(groupPosition));
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Map<String, Object> child = listDataChild.get(getResshya(groupPosition)).get(childPosition);
        String resshyaType = (String) child.get("resshyaType");
        TextView textView = (TextView) mInflater.inflate(R.layout.dt00400_elist_child, null);
        textView.setTextSize(textSize);
        if ("0".equals(resshyaType)) {
            // 優等列車: 列車の時刻表へ
            textView.setText(getResshya(groupPosition));
            textView.setOnClickListener(new myOnClickListener(DT00800.class,
                    "gamenid=DT00800&trainid=" + child.get("resshyaId")));
            textView.setBackgroundResource(android.R.drawable.list_selector_background);
        } else if ("1".equals(resshyaType)) {
            // その他の列車: 線区の縦型時刻表へ
            textView.setText((String) child.get("resshyaSenku"));
            textView.setOnClickListener(new myOnClickListener(DT00900.class,
                    "gamenid=DT00900&senkuid=" + child.get("resshyaSenkuId")));
            textView.setBackgroundResource(android.R.drawable.list_selector_background);
        }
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
        private Class<?> page;
        private String params;

        public myOnClickListener(Class<?> page, String params) {
            this.page = page;
            this.params = params;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap starts a screen until setClickFlg(false) is called.
            if (!clickFlg) {
                Intent intent = new Intent();
                intent.setClass(context, page);
                intent.putExtra("params", params);
                context.startActivity(intent);
            }
            clickFlg = true;
        }
    }
}
