package jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 見出し固定テーブルのアダプタ<br>
 * Row -1 is the fixed header row and column -1 the fixed header column, so (-1, -1) is the top-left
 * corner. Body rows and columns count from 0.
 */
public abstract class BaseTableAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * データ変更の監視を登録する
     * @param observer 監視
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * データ変更の監視を解除する
     * @param observer 監視
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * データ変更を通知する。テーブルはサイズを読み直し、セルを作り直す。
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * @return 見出しを除く行数
     */
    public abstract int getRowCount();

    /**
     * @return 見出しを除く列数
     */
    public abstract int getColumnCount();

    /**
     * セルのViewを返す
     * @param row 行番号(見出しは-1)
     * @param column 列番号(見出しは-1)
     * @param convertView 再利用できるView(同じViewTypeのもの)、またはnull
     * @param parent 親ビュー
     * @return ビュー
     */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /**
     * @param column 列番号(見出しは-1)
     * @return 列の幅(px)
     */
    public abstract int getWidth(int column);

    /**
     * @param row 行番号(見出しは-1)
     * @return 行の高さ(px)
     */
    public abstract int getHeight(int row);

    /**
     * @return 0以上getViewTypeCount()未満のViewType
     */
    public abstract int getItemViewType(int row, int column);

    /**
     * @return ViewTypeの数
     */
    public abstract int getViewTypeCount();
}
