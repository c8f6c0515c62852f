package jp.co.zallador.digitaljrtimetablesp.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字列を表示するホイールアダプタ<br>
 * Each item is the layout itemResource. When itemTextResource is not 0, the TextView with that id
 * gets the item text; with 0 the subclass fills the view itself.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * インフレート
     */
    private LayoutInflater inflater;
    /**
     * 項目のレイアウト
     */
    private int itemResourceId;
    /**
     * 項目の文字列を表示するTextViewのID(0は未使用)
     */
    private int itemTextResourceId;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param itemResource 項目のレイアウト
     * @param itemTextResource 項目の文字列を表示するTextViewのID、または0
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 項目の文字列
     * @param index 項目番号
     * @return 文字列
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(itemResourceId, parent, false);
        }
        if (itemTextResourceId != 0) {
            TextView textView = (TextView) view.findViewById(itemTextResourceId);
            textView.setText(getItemText(index));
        }
        return view;
    }
}
