/*
 * Adapter over a list of string arrays in which each row becomes a TextView. The view shows
 * element 0 and stores elements 1 to 3 as tags under tag_100params, tag_100arealine and
 * tag_100joho. Its size comes from the value passed to setTextSize.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;

public class DT00100ListViewAdapter extends BaseAdapter {
    /**
     * Every array needs at least four elements, since getView reads indices 0 through 3.
     */
    private List<String[]> text;

    private LayoutInflater mInflater;
    private Context context;
    private int textSize;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public DT00100ListViewAdapter(Context context, List<String[]> text) {
        this.text = text;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return text.size();
    }

    public Object getItem(int position) {
        return text.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setText(List<String[]> text) {
        this.text = text;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = (TextView) mInflater.inflate(R.layout.unkou_listview_item, null);
        TextView textview = (TextView) convertView.findViewById(R.id.unkou_listview_item);
        textview.setText(text.get(position)[0]);
        textview.setTag(R.id.tag_100params, text.get(position)[1]);
        textview.setTag(R.id.tag_100arealine, text.get(position)[2]);
        textview.setTag(R.id.tag_100joho, text.get(position)[3]);
        // The int is passed to TextView.setTextSize(float), which takes scaled pixels, so it
        // should be set before the list is drawn.
        textview.setTextSize(textSize);
        return convertView;
    }

}
