package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Base of the list adapters whose rows are maps and open a screen when tapped (see ScreenOpener).
 */
public abstract class ScreenListAdapter extends BaseAdapter {
    /**
     * リストデータ
     */
    protected List<Map<String, Object>> listData;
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
     * @param listData リストデータ
     * @param clickOnce trueで最初のタップだけ遷移する
     */
    protected ScreenListAdapter(Context context, List<Map<String, Object>> listData, boolean clickOnce) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.opener = new ScreenOpener(context, clickOnce);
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

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
