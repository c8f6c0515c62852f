package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * Base of DT00400's expandable lists. A group shows its name, the groupKey value of its map; the
 * children of a group are listed under that name. Subclasses make the child rows, whose taps open
 * a screen only once until setClickFlg(false) is called.
 */
public abstract class DT00400ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * グループ情報
     */
    private List<Map<String, Object>> listDataHeader;
    /**
     * グループ名ごとの子情報
     */
    private Map<String, List<Map<String, Object>>> listDataChild;
    /**
     * グループ名のキー
     */
    private String groupKey;
    /**
     * インフレート
     */
    protected LayoutInflater mInflater;
    /**
     * 文字サイズ
     */
    protected int textSize;
    /**
     * 画面遷移
     */
    protected ScreenOpener opener;

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listDataHeader グループリスト
     * @param listDataChild 子リスト
     * @param groupKey グループ名のキー
     */
    protected DT00400ExpandableListAdapter(Context context, List<Map<String, Object>> listDataHeader,
            Map<String, List<Map<String, Object>>> listDataChild, String groupKey) {
        mInflater = LayoutInflater.from(context);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.groupKey = groupKey;
        this.opener = new ScreenOpener(context, true);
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
        opener.setClickFlg(clickFlg1);
    }

    /**
     * データをクリアする。
     */
    public void clearData() {
        listDataHeader.clear();
        listDataChild.clear();
        notifyDataSetChanged();
    }

    /**
     * @return グループ名
     */
    protected String getGroupName(int groupPosition) {
        return (String) listDataHeader.get(groupPosition).get(groupKey);
    }

    private List<Map<String, Object>> getChildren(int groupPosition) {
        return listDataChild.get(getGroupName(groupPosition));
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
    public Map<String, Object> getChild(int groupPosition, int childPosition) {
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
        textView.setText(getGroupName(groupPosition));
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
