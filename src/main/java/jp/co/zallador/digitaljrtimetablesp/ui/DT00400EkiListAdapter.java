package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00700;

/**
 * List adapter for the station search. Each map supplies ekiId, eki, kana and toDoufukenmei; a
 * tap opens the station timetable (DT00700), only once until setClickFlg(false) is called.
 */
public class DT00400EkiListAdapter extends ScreenListAdapter {

    /**
     * コンストラクタ<br>
     * @param context コンテキスト
     * @param listData 駅リスト
     */
    public DT00400EkiListAdapter(Context context, List<Map<String, Object>> listData) {
        super(context, listData, true);
    }

    /**
     * データをクリアする。
     */
    public void clearData() {
        listData.clear();
        notifyDataSetChanged();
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
        viewGroup.setOnClickListener(opener.open(DT00700.class, "gamenid=DT00700&ekiid=" + eki.get("ekiId")));
        viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
        return viewGroup;
    }
}
