/*
 * Shows a list of choices in a dialog that back presses and outside taps do not dismiss; the close
 * button dismisses it. The constructor inflates the layout, sizes the window, and finds the title,
 * list and close views. The caller then fills the dialog through the setters. The title font size
 * comes from a stored display setting.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

// サブメニューポップアップ
public class PopupList extends Dialog {

    private Context context;
    private TextView titleText;
    private ListView listView;
    private TextView closeButton;

    public PopupList(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_list, null);
        setContentView(view);
        DisplayMetrics metric = this.context.getApplicationContext().getResources().getDisplayMetrics();
        // The dialog is 70% of the screen width; for example, a 1080 px wide screen gives 756 px.
        int dialogWidth = (int) (metric.widthPixels * 0.7f);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = dialogWidth;
        getWindow().setAttributes(layoutParams);
        titleText = (TextView) view.findViewById(R.id.popupList_titleText);
        listView = (ListView) view.findViewById(R.id.popupList_listView);
        closeButton = (TextView) view.findViewById(R.id.btnClose);
        int fontSize = getTextSize();
        titleText.setTextSize(fontSize);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each setter returns silently if its view was not found in the inflated layout.
     */
    public void setTitle(String title) {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
    }

    public void setListAdapter(ArrayAdapter<String> arrayAdapter) {
        if (listView == null) {
            return;
        }
        listView.setAdapter(arrayAdapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView == null) {
            return;
        }
        listView.setOnItemClickListener(listener);
    }

    /**
     * 取得文字大小
     *
     * @return 文字大小
     */
    private int getTextSize() {
        String size = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings, context.getString(R.string.title_dt00300_size));
        // The size is 16 by default and 18 only when the string from getStrProperty ends with the
        // text of title_dt00300_large.
        int fontSize = 16;
        if (size.endsWith(context.getString(R.string.title_dt00300_large))) {
            fontSize = 18;
        }
        return fontSize;
    }
}
