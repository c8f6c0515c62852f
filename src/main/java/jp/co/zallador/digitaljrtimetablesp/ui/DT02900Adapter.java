/*
 * Backs a list of received push messages, showing each one's delivery time, its title at a
 * configurable text size, and a mark while it is unread. Tapping a row opens DT02901 for that
 * row's message ID. All rows share clickFlg: the first tap while it is false starts the screen and
 * sets it, and later taps do nothing until the owner calls setClickFlg(false).
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02901;
import jp.co.zallador.digitaljrtimetablesp.entity.PushMessage;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT02900Adapter extends BaseAdapter {
    private List<PushMessage> listItems;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels. It stays 0 unless
     * setTextSize is called before rows are drawn.
     */
    private int textSize;
    /**
     * Read and written by every row listener through the enclosing adapter, which turns a quick
     * double tap into a single launch.
     */
    private boolean clickFlg;

    public DT02900Adapter(Context context, List<PushMessage> listItems){
        this.listItems = listItems;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setClickFlg(boolean clickFlg) {
        this.clickFlg = clickFlg;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int pos){
        return listItems.get(pos);
    }

    @Override
    public long getItemId(int pos){
        // The position serves as the ID, so IDs follow list order rather than the message.
        return pos;
    }

    @Override
    public View getView(int pos,View view,ViewGroup parent){
        // A fresh row is inflated on every call and the recycled view is ignored, so each scroll
        // costs an inflation.
        ViewGroup listItemLayout=(ViewGroup)mInflater.inflate(R.layout.dt02900_listview_item,null);
        ((TextView)listItemLayout.findViewById(R.id.dt02900_timestamp)).setText(listItems.get(pos).getDeliverAt());
        TextView message = ((TextView)listItemLayout.findViewById(R.id.dt02900_title));
        message.setText(listItems.get(pos).getTitle());
        message.setTextSize(textSize);
        ImageView imageView = ((ImageView)listItemLayout.findViewById(R.id.dt02900_newMark));
        if(!listItems.get(pos).isRead()) {
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the mark's space, so read and unread titles stay aligned.
            imageView.setVisibility(View.INVISIBLE);
        }

        String messageId = listItems.get(pos).getId();
        listItemLayout.setOnClickListener(new myOnClickListener(messageId));
        listItemLayout.setBackgroundResource(android.R.drawable.list_selector_background);
        return listItemLayout;
    }

    /**
     * A non-static inner class, so it can read the adapter's context and clickFlg.
     */
    public class myOnClickListener implements View.OnClickListener {
        private String messageId;

        public myOnClickListener(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onClick(View v){
            // Rows without a message ID are ignored and leave the flag untouched.
            if(CommonUtility.isEmpty(messageId)) {
                return;
            }

            if(!clickFlg) {
                Intent intent = new Intent();
                intent.setClass(context, DT02901.class);
                intent.putExtra("params", "gamenid=DT02901&messageid=" + messageId);
                context.startActivity(intent);
            }

            // Set even when the launch was skipped, so the flag stays true until it is reset from
            // outside.
            clickFlg = true;
        }
    }
}
