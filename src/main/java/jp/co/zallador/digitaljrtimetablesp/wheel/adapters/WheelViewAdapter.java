package jp.co.zallador.digitaljrtimetablesp.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * ホイールの項目を提供するアダプタ
 */
public interface WheelViewAdapter {

    /**
     * @return 項目数
     */
    int getItemsCount();

    /**
     * 項目のViewを返す
     * @param index 項目番号
     * @param convertView 再利用できるView、またはnull
     * @param parent 親ビュー
     * @return ビュー
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
