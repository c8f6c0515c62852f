/*
 * Adapter that shows each string of the given array as one TextView row inflated from
 * simple_list_item; a row's position is also its ID.
 */
package jp.co.zallador.digitaljrtimetablesp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * Lists plain strings, one TextView row each. getItem returns the string itself.
 */
public class SimpleArrayAdapter extends BaseAdapter {

    private String[] items;
    private LayoutInflater inflater;

    public SimpleArrayAdapter(String[] items, Context context) {
        // The array is kept as given, not copied, so getCount and getView see any later change to
        // its elements on the next redraw.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced. The cast assumes the root of
        // simple_list_item is a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.simple_list_item, parent, false);
        }
        textView.setText(items[position]);
        return textView;
    }
}
