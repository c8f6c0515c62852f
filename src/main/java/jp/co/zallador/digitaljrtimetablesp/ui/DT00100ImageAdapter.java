/*
 * Backs a grid of bookmark buttons from a list of maps, each holding "title", "type" and "info"
 * strings. getView builds a button per row and colours it by looking up its type through
 * getButtonClick. It also attaches a listener that, on tap, looks the type up again to pick an
 * activity class and starts it with info as the "params" extra. clickFlg is shared by all rows:
 * the first tap sets it, and later taps start nothing until setClickFlg(false) is called.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.BaseActivity;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00601;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00700;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00701;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00702;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01000;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01700;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01900;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02100;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02200;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02400;

public class DT00100ImageAdapter extends BaseAdapter {
    /**
     * getView reads each map by the keys "title", "type" and "info". The list is held by
     * reference, so setText swaps it without copying.
     */
    private List<Map<String, Object>> text;
    private LayoutInflater mInflater;
    private Context context;
    private boolean clickFlg;
    /**
     * Holds the last lookup result as {activity class, drawable id}; both getView and each click
     * overwrite it.
     */
    private Object[] typeInfoResult;

    public void setClickFlg(boolean clickFlg) {
        this.clickFlg = clickFlg;
    }

    public DT00100ImageAdapter(Context context, List<Map<String, Object>> text) {
        this.mInflater = LayoutInflater.from(context);
        this.text = text;
        this.context = context;
    }

    public List<Map<String, Object>> getText() {
        return text;
    }

    public void setText(List<Map<String, Object>> text) {
        this.text = text;
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int position) {
        return text.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the gridView
        View gridView;
        // A fresh item view is inflated for every position rather than reusing convertView.
        gridView = (View) mInflater.inflate(R.layout.dt00100_imageview_item, null);
        DT00100Button button = (DT00100Button) gridView.findViewById(R.id.button_text);

        String title = (String) this.text.get(position).get("title");
        // Titles longer than 24 characters keep their first 23 plus "…", so a 30-character title
        // shows as 24 characters.
        if (title.length() > 24) {
            title = title.subSequence(0, 23)
                    + "…";
        }
        button.setText(title);
        button.setTypeName((String) this.text.get(position).get("type"));
        button.setInfo((String) this.text.get(position).get("info"));
        typeInfoResult = getButtonClick(button.getTypeName());
        // Index 1 of the lookup is the drawable resource id, unboxed to int.
        button.setBackgroundResource((int) typeInfoResult[1]);
        button.setPadding(18, 16, 18, 16);
        String typeName = button.getTypeName();
        String info = button.getInfo();
        // The listener captures the type and info strings at bind time, so a click does not read
        // the row again.
        button.setOnClickListener(new myOnClickListener(typeName, info));
        return gridView;
    }

    /**
     * Returns the activity class and background drawable for a bookmark type.
     */
    public Object[] getButtonClick(String typeName) {

        // Each row is {type name, activity class, background drawable}; the table is rebuilt on
        // every call.
        Object[][] typeInfo = new Object[][]{
                {"DT00500", DT00500.class, R.drawable.bookmark_button_text_style_green},
                {"DT00601", DT00601.class, R.drawable.bookmark_button_text_style_green},
                {"DT00600", DT00600.class, R.drawable.bookmark_button_text_style_green},
                {"DT00700", DT00700.class, R.drawable.bookmark_button_text_style_orange},
                {"DT00701", DT00701.class, R.drawable.bookmark_button_text_style_orange},
                {"DT00702", DT00702.class, R.drawable.bookmark_button_text_style_orange},
                {"DT01700", DT01700.class, R.drawable.bookmark_button_text_style_orange},
                {"DT00800", DT00800.class, R.drawable.bookmark_button_text_style_blue},
                {"DT00900", DT00900.class, R.drawable.bookmark_button_text_style_blue},
                {"DT01900", DT01900.class, R.drawable.bookmark_button_text_style_blue},
                {"DT01500", DT01500.class, R.drawable.bookmark_button_text_style_pink},
                {"DT02100", DT02100.class, R.drawable.bookmark_button_text_style_yellow},
                {"DT02200", DT02200.class, R.drawable.bookmark_button_text_style_bfbfbf},
                {"DT02300", DT02300.class, R.drawable.bookmark_button_text_style_80c241},
                {"DT02400", DT02400.class, R.drawable.bookmark_button_text_style_ffddff},
                {"DT01000", DT01000.class, R.drawable.bookmark_button_text_style_gray}

        };

        Object[] result = new Object[2];

        // A linear search stops at the first row whose name equals typeName; with no match, both
        // result slots stay null.
        for (int i = 0; i < typeInfo.length; i++) {
            if (typeInfo[i][0].equals(typeName)) {
                result[0] = typeInfo[i][1];
                result[1] = typeInfo[i][2];
                break;
            }
        }

        return result;
    }

    public class myOnClickListener implements View.OnClickListener {

        private String typeName;
        private String info;

        public myOnClickListener(String typeName, String info) {
            this.typeName = typeName;
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            // The shared flag keeps repeated taps from opening several activities.
            if (!clickFlg) {
                typeInfoResult = getButtonClick(typeName);
                Class<?> activityClass = (Class<?>) typeInfoResult[0];

                // Before opening DT00900 or DT01900, the matching static flag on BaseActivity is
                // cleared.
                if (typeName.equals("DT00900")) {
                    BaseActivity.dt00900flg = false;
                }
                if (typeName.equals("DT01900")) {
                    BaseActivity.dt01900flg = false;
                }
                Intent intent = new Intent();
                intent.setClass(context, activityClass);
                // The row's info string travels to the started activity under the "params" key.
                intent.putExtra("params", info);
                context.startActivity(intent);
            }
            // Set after every tap, whether or not anything was started, so only setClickFlg(false)
            // re-enables the grid.
            clickFlg = true;
        }
    }

}
