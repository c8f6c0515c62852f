package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00700;

/**
 * List adapter for the station search. Each map supplies ekiId, eki, kana and toDoufukenmei; a
 * tap opens the station timetable (DT00700).
 */
public class DT00400EkiListAdapter extends BaseAdapter {
    /**
     * 駅情報
     */
    private List<Map<String, Object>> listData;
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
     * @param listData リストデータ
     */
    public DT00400EkiListAdapter(Context context, List<Map<String, Object>> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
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
        listData.clear();
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dt00400_eki_list_item, null);
        Map<String, Object> eki = listData.get(position);
        TextView ekiName = (TextView) viewGroup.findViewById(R.id.dt00400_eki_name);
        ekiName.setTextSize(textSize);
        ekiName.setText((String) eki.get("eki"));
        // 読み仮名と都道府県名
        TextView kana = (TextView) viewGroup.findViewById(R.id.dt00400_eki_kana);
        kana.setTextSize(textSize - 2);
        kana.setText(eki.get("kana") + "　" + eki.get("toDoufukenmei"));
        viewGroup.setOnClickListener(new myOnClickListener((String) eki.get("ekiId")));
        viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
        return viewGroup;
    }

    /**
     * クリックイベント
     */
    public class myOnClickListener implements View.OnClickListener {
        private String ekiId;

        public myOnClickListener(String ekiId) {
            this.ekiId = ekiId;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap starts DT00700 until setClickFlg(false) is called.
            if (!clickFlg) {
                Intent intent = new Intent();
                intent.setClass(context, DT00700.class);
                intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiId);
                context.startActivity(intent);
            }
            clickFlg = true;
        }
    }
}
