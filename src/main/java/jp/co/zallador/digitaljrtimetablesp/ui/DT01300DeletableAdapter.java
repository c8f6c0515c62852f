/*
 * Shows a list of saved bookmark entries, each a map of strings such as title, brief, type, info
 * and date, and rebuilds every row in getView from that list. Rows open their target screen when
 * tapped, or an edit screen when edit mode is on. Each row also has a button that makes that entry
 * the top bookmark, stored as one comma-joined string in a settings file. In edit mode a row's
 * circle button reveals a delete button, and deleting rewrites the whole bookmark file through
 * writeData. The flags imgVisibility, imgDVisible and the imgVisible array are shared by all rows
 * and steer that two-step delete.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00600;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00601;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00610_18;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00611_18;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00700;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00701;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00702;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00800;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00900;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01000;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01301;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01500;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01700;
import jp.co.zallador.digitaljrtimetablesp.activity.DT01900;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02100;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02200;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02300;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02400;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * 独自のlistviewのアダプタ
 */
public class DT01300DeletableAdapter extends BaseAdapter {
    /**
     * Holds the last lookup from getButtonClick; getView and the click listener both overwrite it
     * before reading it.
     */
    private Object[] typeInfoResult;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> text;
    /**
     * Edit mode switch, read on each getView; when true, rows show the circle and drag icons in
     * place of the arrow and top button.
     */
    public boolean imgVisibility = false;
    /**
     * True while a row's delete button is showing; then every row stops taking clicks until a
     * delete is done.
     */
    public boolean imgDVisible = false;
    /**
     * Per-row flag marking which row shows its delete button; its length is fixed from the list
     * size given to the constructor.
     */
    public boolean[] imgVisible;
    private Context context;
    /**
     * Base font size; labels are drawn at offsets from it, e.g. 16 gives a title of 16, a date of
     * 14 and a type label of 11.
     */
    private int textSize;
    /**
     * Set afresh for each row in getView, just before the delete listener and row listener read
     * it, so it holds whether the row being drawn is the top bookmark.
     */
    private boolean topFlg;

    public DT01300DeletableAdapter(Context context, List<Map<String, Object>> text) {
        this.mInflater = LayoutInflater.from(context);
        this.text = text;
        // Every flag starts false, so no delete button shows until a circle is tapped.
        this.imgVisible = new boolean[text.size()];
        this.context = context;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return text.size();
    }

    @Override
    public Object getItem(int i) {
        return this.text.get(i);
    }

    /**
     * Removes by equality and refreshes the list, without writing the file.
     */
    public void remove(Object item) {
        text.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Takes a row map, inserts it at the position and redraws; like remove it does not save.
     */
    public void insert(Object item, int index) {
        text.add(index, (Map<String, Object>) item);
        notifyDataSetChanged();
    }

    /**
     * Saves the list in its current order: the file is first emptied, then each row is appended as
     * five fields.
     */
    public void writeData() {
        String[] info = new String[5];

        // Writing an empty string in private mode truncates the file, so the appends below start
        // clean; with no rows the file ends empty.
        CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, "", Context.MODE_PRIVATE);
        for (int i = 0; i < text.size(); i++) {
            Map<String, Object> map;
            map = text.get(i);
            // Newlines in title, brief and info become %0a so each record keeps its fields on
            // single lines; type and date are written unchanged.
            info[0] = ((String) map.get("title")).replaceAll("\n", "%0a");
            info[1] = ((String) map.get("brief")).replaceAll("\n", "%0a");
            info[2] = (String) map.get("type");
            info[3] = ((String) map.get("info")).replaceAll("\n", "%0a");
            info[4] = (String) map.get("date");
            CommonUtility.writeFile(context, R.string.Comm_BOOKMARK_File, info, Context.MODE_APPEND);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // リストの各行を作成する
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so no stale
        // listener or visibility from another row carries over.
        view = mInflater.inflate(R.layout.dt01300_simple, null);//表示すべきデザインの XML を設定
        Map<String, ?> params;
        String gamenId;

        {
            Map<String, Object> newmap;//データソースのmapを見つける
            newmap = text.get(index);
            String info = (String) newmap.get("info");
            // The info string is parsed into parameters, and its gamenid names the screen the
            // bookmark came from, which picks the row layout.
            params = CommonUtility.getParamtersMap(info);
            gamenId = (String) params.get("gamenid");

            //画面により表示を変え
            if (gamenId.equals("DT00900")) {
                TextView leftdirection = (TextView) view.findViewById(R.id.dt01300_direction);//listviewのitemのlabel部
                // For that screen a narrow coloured direction label is shown, but only when both
                // direction and houmen are non-empty.
                leftdirection.setWidth(50);
                leftdirection.setTextSize(textSize - 2);
                String direction = (String) text.get(index).get("direction");
                String houmen = (String) text.get(index).get("houmen");
                if (!TextUtils.isEmpty(direction) && !TextUtils.isEmpty(houmen)) {
                    leftdirection.setText(houmen);
                    // Direction "0" paints the label blue and "1" red; any other value keeps the
                    // layout's background.
                    if (direction.equals("0")) {
                        leftdirection.setBackgroundColor(Color.parseColor("#0000FF"));  // 0:青
                    } else if (direction.equals("1")) {
                        leftdirection.setBackgroundColor(Color.parseColor("#FF0000"));  // 1:赤
                    }
                    leftdirection.setVisibility(View.VISIBLE);

                }
            }
        }
        TextView text_title = (TextView) view.findViewById(R.id.dt01300_title);//listviewのitemのlabel部
        text_title.setTextSize(textSize);
        ImageView img = (ImageView) view.findViewById(R.id.dt01300_img);//listviewのitemのcircle image部
        TextView imgD = (TextView) view.findViewById(R.id.dt01300_imgD);
        imgD.setTextSize(textSize);


        ImageView drag = (ImageView) view.findViewById(R.id.imgDrag);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.dt01300_rightArrow);
        TextView text_date = (TextView) view.findViewById(R.id.dt01300_date);//listviewのitemのlabel部
        text_date.setTextSize(textSize - 2);
        TextView text_type = (TextView) view.findViewById(R.id.dt01300_type);//listviewのitemのlabel部
        text_type.setTextSize(textSize - 2);

        //TopにするTopSettingFile
        String oldTop = CommonUtility.getStrProperty(context, R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark));
        // Builds the key that identifies this entry as the top bookmark: the five fields joined by
        // commas with newlines turned into %0a, matching what the confirm dialog stores.
        final String mtop = (text.get(index).get("title") + "," + text.get(index).get("brief") + "," + text.get(index).get("type") + "," + text.get(index).get("info") + "," + text.get(index).get("date")).replaceAll("\n", "%0a");
        final ImageButton btn_top = (ImageButton) view.findViewById(R.id.btn_top);
        // An equal stored value means this row is the current top bookmark.
        if (mtop.equals(oldTop)) {
            btn_top.setBackgroundResource(R.drawable.bookmark02_x3);
            topFlg = true;
            btn_top.setOnClickListener(new View.OnClickListener() {
                @Override
                //お気に入りのトップ設定を外す
                public void onClick(View v) {
                    // Clearing the stored value to empty removes the top setting; the refresh
                    // redraws every row against the new value.
                    CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), "");
                    btn_top.setBackgroundResource(R.drawable.bookmark03_x3);
                    notifyDataSetChanged();
                }
            });
        } else {
            topFlg = false;
            btn_top.setOnClickListener(new View.OnClickListener() {
                //お気に入りのトップ設定をする
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
                    mDialog.setMessage(R.string.M_M0082);
                    mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Storing this row's key replaces any earlier top bookmark, since only
                            // one value is kept under this setting.
                            CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), mtop);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    mDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog.create().show();
                }
            });
        }
        // This later size overrides the textSize - 2 set above for the type label.
        text_type.setTextSize(textSize - 5);

        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", (String) text.get(index).get("title"));
        // Right padding of 88 pixels keeps the title text clear of the controls drawn on the right
        // of the row.
        text_title.setPadding(text_title.getPaddingLeft(), text_title.getPaddingTop(), 88,
                text_title.getPaddingBottom());
        // Rows from that screen drop a fixed leading prefix from the title before showing it.
        if (gamenId.equals("DT00900")) {
            text_title.setText(((String) text.get(index).get("title")).replaceFirst("^縦型時刻表＞", ""));
        } else {
            text_title.setText((String) text.get(index).get("title"));
        }
        String dateStr = (String) text.get(index).get("date");
        String datef = CommonUtility.getFormatDateYMDHM(dateStr);
        map.put("date", dateStr);
        map.put("datef", datef);
        text_date.setText(datef);
        String typeName = (String) text.get(index).get("type");
        map.put("typeName", typeName);
        // The stored type id is turned into its label and colour; an id missing from the table
        // gives nulls, leaving the label empty.
        typeInfoResult = getButtonClick(typeName);
        map.put("type", (String) typeInfoResult[2]);
        text_type.setText((String) typeInfoResult[2]);
        map.put("color", (String) typeInfoResult[1]);
        String info = (String) text.get(index).get("info");
        map.put("info", info);
        String brief = (String) text.get(index).get("brief");
        map.put("brief", brief);

        //編集モードの切れ替えで制御
        if (imgVisibility) {
            // Edit mode hides the arrow and the top button so the row shows its edit controls.
            img.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
            btn_top.setVisibility(View.GONE);
            drag.setVisibility(View.VISIBLE);
        }

        // With no delete pending, every row offers its circle button and can be tapped.
        if (imgVisibility && !imgDVisible) {
            img.setVisibility(View.VISIBLE);
            imgD.setVisibility(View.GONE);
            drag.setVisibility(View.VISIBLE);
            img.setClickable(true);
            img.setFocusable(true);
            view.setFocusable(true);
            view.setClickable(true);
        }

        // With a delete pending, only the chosen row swaps its circle for the delete button.
        if (imgVisibility && imgDVisible) {
            if (imgVisible[index]) {
                img.setVisibility(View.GONE);
                imgD.setVisibility(View.VISIBLE);
            }
        }

        // The listener is picked now, so a delete removes the top setting only if this row was the
        // top bookmark when drawn.
        if (topFlg) {
            imgD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the row position captured when the view was built, then clears
                    // the pending state and saves the shortened list.
                    text.remove(index);
                    imgDVisible = false;
                    imgVisible[index] = false;
                    notifyDataSetChanged();
                    writeData();
                    // A deleted top bookmark would leave a key pointing to nothing, so the stored
                    // value is emptied.
                    CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File, context.getString(R.string.Comm_Top_bookmark), "");
                }
            });
        } else {
            imgD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text.remove(index);
                    imgDVisible = false;
                    imgVisible[index] = false;
                    notifyDataSetChanged();
                    writeData();
                }
            });
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this row and turns on the pending-delete state; the redraw then shows the
                // delete button here and blocks clicks on every row.
                imgVisible[index] = true;
                imgDVisible = true;
                notifyDataSetChanged();
            }
        });
        // 遷移先を設定
        view.setOnClickListener(new myOnClickListener((String) map.get("typeName"), (String) map.get("info"), imgVisibility, imgDVisible, topFlg, map));

        // The selector background gives tap feedback; it is replaced just below while a delete is
        // pending.
        view.setBackgroundResource(android.R.drawable.list_selector_background);

        // While a delete is pending all rows become unfocusable and unclickable with a transparent
        // background, so only a delete button responds.
        if (imgVisibility && imgDVisible) {
            img.setClickable(false);
            img.setFocusable(false);

            view.setFocusable(false);
            view.setClickable(false);

            view.setBackgroundResource(android.R.color.transparent);
        }


        // A row flagged "on" for flag1500 whose own type is not DT01500 is hidden by returning an
        // empty, gone layout of zero size instead.
        if ("on".equals((String) text.get(index).get("flag1500")) && !"DT01500".equals(typeName))
        {
            LinearLayout ll = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, 0);
            ll.setLayoutParams(llp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setVisibility(View.GONE);
            view = ll;
        }


        return view;
    }

    // 各種類のボタン情報取得
    public Object[] getButtonClick(String typeId) {
        // Slots are 0 for the screen class, 1 for the colour and 2 for the label; each stays null
        // when the id is not found.
        Object[] result = new Object[3];
        Object[][] types = {
                // type_id, classname, color, label
                {"DT00500", DT00500.class, "#80C241", context.getString(R.string.dt01300_500)},
                {"DT00601", DT00601.class, "#80C241", context.getString(R.string.dt01300_601)},
                {"DT00600", DT00600.class, "#80C241", context.getString(R.string.dt01300_600)},
                {"DT00610", DT00610_18.class, "#80C241", context.getString(R.string.dt01300_610_18)},
                {"DT00611", DT00611_18.class, "#80C241", context.getString(R.string.dt01300_611_18)},
                {"DT00700", DT00700.class, "#FFC000", context.getString(R.string.dt01300_700)},
                {"DT00701", DT00701.class, "#FFC000", context.getString(R.string.dt01300_701)},
                {"DT00702", DT00702.class, "#FFC000", context.getString(R.string.dt01300_702)},
                {"DT01700", DT01700.class, "#FFC000", context.getString(R.string.dt01300_1700)},
                {"DT00800", DT00800.class, "#66FF99", context.getString(R.string.dt01300_800)},
                {"DT00900", DT00900.class, "#66FF99", context.getString(R.string.dt01300_900)},
                {"DT01900", DT01900.class, "#66FF99", context.getString(R.string.dt01300_1900)},
                {"DT01500", DT01500.class, "#FF99FF", context.getString(R.string.dt01300_1500)},
                {"DT02100", DT02100.class, "#E6E673", context.getString(R.string.dt01300_2100)},
                {"DT02200", DT02200.class, "#999999", context.getString(R.string.dt01300_2200)},
                {"DT02300", DT02300.class, "#80C241", context.getString(R.string.dt01300_2300)},
                {"DT02400", DT02400.class, "#FF99FF", context.getString(R.string.dt01300_2400)},
                {"DT01000", DT01000.class, "#999999", context.getString(R.string.dt01300_1000)}};

        // Scans every entry; each id appears once, so at most one entry fills the result.
        for (int i = 0; i < types.length; i++) {
            // The id "DT00610" maps to the class DT00610_18, so ids and class names need not
            // match.
            if (types[i][0].equals(typeId)) {
                result[0] = types[i][1];
                result[1] = types[i][2];
                result[2] = types[i][3];
            }
        }
        return result;
    }

    // 遷移先を設定
    public class myOnClickListener implements View.OnClickListener {
        private String typeName;
        private String info;
        private boolean modeFlag;
        private boolean deleteFlag;
        private boolean topFlag;
        private Map<String, Object> map;

        /**
         * Values are copied when the row is drawn, so a later change to the adapter's flags only
         * takes effect after the list is redrawn.
         */
        public myOnClickListener(String typeName, String info, boolean modeFlag, boolean deleteFlag, boolean topFlag, Map<String, Object> map) {
            this.typeName = typeName;
            this.info = info;
            this.modeFlag = modeFlag;
            this.deleteFlag = deleteFlag;
            this.topFlag = topFlag;
            this.map = map;
        }

        @Override
        public void onClick(View view) {
            // A row built while a delete was pending does nothing when tapped.
            if (!this.deleteFlag) {
                Intent intent = new Intent();
                Class<?> cls;
                if (!modeFlag) {
                    // Outside edit mode the row opens its own screen, passing the saved info
                    // string as "params".
                    typeInfoResult = getButtonClick(typeName);
                    cls = (Class<?>) typeInfoResult[0];
                    // Only this screen is told that it was opened from a bookmark.
                    if (cls == DT00601.class) {
                        intent.putExtra("isBookMark", true);
                    }
                    intent.setClass(context, cls);
                    intent.putExtra("params", info);
                } else {
                    // In edit mode the row opens the edit screen with every field of the row,
                    // including the resolved label and colour.
                    intent.setClass(context, DT01301.class);//遷移先
                    intent.putExtra("title", (String) map.get("title"));//タイトルを遷移画面に送る
                    intent.putExtra("date", (String) map.get("date"));
                    intent.putExtra("datef", (String) map.get("datef"));
                    intent.putExtra("typeName", (String) map.get("typeName"));
                    intent.putExtra("type", (String) map.get("type"));
                    intent.putExtra("color", (String) map.get("color"));
                    intent.putExtra("info", (String) map.get("info"));
                    intent.putExtra("brief", (String) map.get("brief"));
                    // The top state is sent as the text "true" or "false", not as a boolean extra.
                    if (topFlag) {
                        intent.putExtra("flag_top", "true");
                    } else {
                        intent.putExtra("flag_top", "false");
                    }
                }
                context.startActivity(intent);
            }
        }
    }
}
