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
import jp.co.zallador.digitaljrtimetablesp.activity.DT01801;

/**
 * List adapter for the area index. Each map supplies areaId, areaName and gamenType; a tap opens
 * the lines of that area (DT01801).
 */
public class DT01800Adapter extends BaseAdapter {
    /**
     * エリア情報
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
     * @param listData エリアリスト
     */
    public DT01800Adapter(Context context, List<Map<String, Object>> listData) {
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
        Map<String, Object> area = listData.get(position);
        TextView textView = (TextView) mInflater.inflate(R.layout.simple_list_item, null);
        textView.setTextSize(textSize);
        textView.setText((String) area.get("areaName"));
        textView.setOnClickListener(new myOnClickListener(area));
        textView.setBackgroundResource(android.R.drawable.list_selector_background);
        return textView;
    }

    /**
     * クリックイベント
     */
    public class myOnClickListener implements View.OnClickListener {
        private Map<String, Object> area;

        public myOnClickListener(Map<String, Object> area) {
            this.area = area;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap starts DT01801 until setClickFlg(false) is called.
            if (!clickFlg) {
                Intent intent = new Intent();
                intent.setClass(context, DT01801.class);
                intent.putExtra("params", "gamenid=DT01801&areaid=" + area.get("areaId") + "&areaname="
                        + area.get("areaName") + "&gamen_type=" + area.get("gamenType"));
                context.startActivity(intent);
            }
            clickFlg = true;
        }
    }
}
