/*
 * Lists train routes, each a map whose resshyaSenku text is followed by a red day-type label;
 * tapping a row opens DT00900 for that route and train. setTextSize and setClickFlg configure the
 * adapter after it is built. A single click flag shared by all rows lets only one tap start the
 * screen until setClickFlg(false) is called again.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;

public class DT03100TrainExpandableListAdapter extends BaseAdapter {
    /**
     * 時刻表情報
     */
    private List<Map<String, Object>> listDataChild;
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
     * @param listDataChild リストデータ
     */
    public DT03100TrainExpandableListAdapter(Context context,
            List<Map<String, Object>> listDataChild) {
        mInflater = LayoutInflater.from(context);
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

    @Override
    public int getCount() {
        return listDataChild.size();
    }

    @Override
    public Object getItem(int position) {
        return listDataChild.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own listener bound to its map.
        ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dt03100_elist_item, null);
        TextView textView = (TextView) viewGroup.findViewById(R.id.dt03100_road_child);
        textView.setTextSize(textSize);
        TextView jikokuhyo = (TextView) viewGroup.findViewById(R.id.dt03100_road_jikokuhyo);
        jikokuhyo.setTextSize(textSize);
        String resshyaSenku = (String) listDataChild.get(position).get("resshyaSenku");
        // bhFlag must not be null, since switching on a null String throws NullPointerException.
        // Codes 1 to 6 pick a day-type label; 0 or any other value keeps the all-days label.
        String bhFlag = (String) listDataChild.get(position).get("bhFlag");
        //SpannableString
        String span = "全日";
        switch (bhFlag) {
        case "1":
            span = "平日";
            break;
        case "2":
            span = "休日";
            break;
        case "3":
            span = "土曜日";
            break;
        case "4":
            span = "土曜日・休日";
            break;
        case "5":
            span = "平日・土曜日";
            break;
        case "6":
            span = "平日・休日";
            break;
        case "0":
            break;
        default:
            break;
        }
        SpannableStringBuilder ssb=new SpannableStringBuilder(resshyaSenku+"　"+span);
        ForegroundColorSpan foregroundColorSpan =new ForegroundColorSpan (Color.RED);
        // Red starts right after the route text and covers the full-width space and the label. For
        // a 4-character route and a 2-character label the span runs from index 4 to 7.
        ssb.setSpan(foregroundColorSpan,resshyaSenku.length(),ssb.length(),0);
        textView.setText(ssb.subSequence(0, ssb.length()));
        String resshyaSenkuId = (String) listDataChild.get(position).get("resshyaSenkuId");
        String resshyaId = (String) listDataChild.get(position).get("resshyaId");
        viewGroup.setOnClickListener(new myOnClickListener(resshyaSenkuId, "DT00900", resshyaId));
        viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
        return viewGroup;
    }

    /**
     * クリックイベント
     */
    public class myOnClickListener implements View.OnClickListener {
        private String resshyaSenkuId;
        private String page;
        private String resshyaId;

        public myOnClickListener(String resshyaSenkuId, String page, String resshyaId) {
            this.resshyaSenkuId = resshyaSenkuId;
            this.page = page;
            this.resshyaId = resshyaId;
        }
        @Override
        public void onClick(View v) {
            // The flag belongs to the adapter, not to this listener, so after one tap every row
            // ignores taps until setClickFlg(false) is called.
            if (!clickFlg) {
                String pageParam = "=" + page;
                String resshyaSenkuId1 = this.resshyaSenkuId;
                String resshyaId1 = this.resshyaId;

                Intent intent = new Intent();
                intent.setClass(context, DT00900.class);
                // All values go into one query-style string, such as
                // gamenid=DT00900&senkuid=<route id>&trainid=<train id>&date=0.
                intent.putExtra("params", "gamenid" + pageParam + "&senkuid=" + resshyaSenkuId1 + "&trainid="
                              + resshyaId1 + "&date=0");
                intent.putExtra("isAllDay", true);
                context.startActivity(intent);
                
            }
            // Set even when the tap was ignored, so this listener can only turn the flag on.
            clickFlg = true;
        }
    }
}
