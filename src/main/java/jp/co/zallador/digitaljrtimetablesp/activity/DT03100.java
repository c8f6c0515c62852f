/*
 * Free-word train search screen: the user enters a train number, optionally a line name and a day
 * class, and the screen loads CSV results through CommonUtility, parses them into a JSE03100DTO
 * and fills a list with one row per result. A search runs either from the search button, after a
 * non-empty check and followed by an appended usage-history line, or from onCreate when the
 * launching intent carries search parameters. searchQuery is shared state: it is set from the
 * intent or by editTextCheck and later written to the history file. The text size comes from the
 * settings screen and is reapplied on every resume.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE03100DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT03100TrainExpandableListAdapter;

/**
 * 列車検索（フリーワード）画面
 */
public class DT03100 extends BaseActivity {

    private ListView listView;
    private ExpandableListView expandableListView;
    /**
     * Null until the first search that returns rows; onResume only refreshes it when it has been
     * created.
     */
    private DT03100TrainExpandableListAdapter trainAdapter;
    private EditText editTextTrain;
    private EditText editTextLine;
    private Button search;
    private Context context;
    private DisplayMetrics dm;
    private LinearLayout ll_header;
    private TextView resshyaHeader;
    /**
     * Search input with full-width spaces removed, as recorded in the usage history; set in
     * onCreate and in editTextCheck.
     */
    private String searchQuery;
    private Button btnClass;
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt03100);
        init();
        // params is an '&'-joined list of key=value pairs; without it the screen opens with empty
        // fields and no search.
        String params = this.getIntent().getStringExtra("params");
        if (null == params) {
            return;
        }

        String[] strArray = params.split("&");
        for (int i = 0;i < strArray.length;i++){
            // Limit -1 keeps a trailing empty value, so "search_query=" gives ["search_query", ""]
            // and reaches the emptiness check instead of losing the value.
            String[] keyValue = strArray[i].split("=", -1);
            if (keyValue[0].equals("search_query")){
                // A value that is empty once full-width spaces are removed ends parsing, so any
                // search_type pair after it never triggers a search.
                if (!CommonUtility.isNotEmpty(keyValue[1].replaceAll("　", ""))) {
                    return;
                }
                editTextTrain.setText(keyValue[1]);
                searchQuery = keyValue[1];
            }
            // Only the presence of search_type matters; its value is ignored and the search reads
            // the input fields, so search_query must come before it for the text to be used.
            if (keyValue[0].equals("search_type")){
               searchTrainFunc();
            }
        }
    }

    /**
     * Attaches the day-class picker: a tap opens a dropdown listing dt03100_class_items, and
     * choosing an item writes it into btnClass, whose text searchTrainFunc later maps to bhflag.
     * Called from onResume, so the listener is replaced on each resume.
     */
    private void bindClassEvents() {
        btnClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] datas = getResources().getStringArray(R.array.dt03100_class_items);
                menuAdapter = new MenuAdapter(DT03100.this, R.layout.time_menu_item, android.R.id.text1, datas);
                View menu = LayoutInflater.from(DT03100.this).inflate(R.layout.class_menu, null);
                ListView listView = (ListView) menu.findViewById(android.R.id.list);
                listView.setFocusable(true);
                listView.setAdapter(menuAdapter);
                final PopupWindow classWin = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                classWin.setFocusable(true);
                classWin.setOutsideTouchable(true);
                // An empty BitmapDrawable gives the popup the non-null background that PopupWindow
                // needs for outside-touch dismissal on older platform versions.
                BitmapDrawable value = new BitmapDrawable();
                classWin.setBackgroundDrawable(value);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        btnClass.setText(datas[position]);
                        classWin.dismiss();
                    }
                });
                classWin.showAsDropDown(btnClass,0,0);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reapplies the text size, which may have changed on the settings screen opened by
        // onClickSetting, and resets the adapter's click flag before redrawing.
        super.onResume();
        bindClassEvents();
        if (trainAdapter !=null){
            trainAdapter.setClickFlg(false);
            trainAdapter.setTextSize(getTextSize());
            trainAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        this.setActiveHeaderMenu(true, false, true, false, false);
        this.setHeaderTitle(R.string.DT03100_title);

        context = DT03100.this;
        dm=new DisplayMetrics();
        search = (Button) findViewById(R.id.btn_search);
        editTextTrain = (EditText) findViewById(R.id.dt03100_freeword);
        editTextLine = (EditText) findViewById(R.id.dt03100_lineName);
        btnClass = (Button)findViewById(R.id.dt03100_btnClass);
        // Uppercases a typed or pasted chunk only when all of it is lowercase ASCII letters:
        // typing "m" gives "M", but pasting "ab1" stays as it is.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().matches("^[a-z]+$")) {
                    return source.toString().toUpperCase();
                } else {
                    return source;
                }
            }
        };
        InputFilter[] filter = {inputFilter};
        editTextTrain.setFilters(filter);
        listView = (ListView) findViewById(R.id.dt03100_ListView);
        expandableListView = (ExpandableListView) findViewById(R.id.dt03100_expandableListView);
        ll_header = (LinearLayout) findViewById(R.id.dt03100_Linear);
        resshyaHeader = (TextView)findViewById(R.id.dt03100_road_header);

        resshyaHeader.setTextSize(getTextSize());

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The keyboard is hidden for both fields first, whether or not the input then
                // passes the check.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextTrain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editTextLine.getWindowToken(), 0);
                // editTextCheck also sets searchQuery, which saveRiyoHistory reads afterwards; the
                // history line is written even when the search itself ends in an error message.
                if (editTextCheck()) {
                    expandableListView.setVisibility(View.GONE);
                    ll_header.setVisibility(View.VISIBLE);
                    searchTrainFunc();
                    saveRiyoHistory();
                }
            }
        });
    }

    /**
     * Appends one record to the usage-history file, gamenid=DT03100&search_query=<query>&os_type=4
     * together with the current formatted date, after logging it.
     */
    private void saveRiyoHistory() {
        StringBuilder params = new StringBuilder();
        params.append("gamenid" + "=" + "DT03100");
        params.append("&");
        params.append("search_query" + "=" + searchQuery);
        params.append("&");
        params.append("os_type" + "=" + "4");

        Log.v("DT03100RIYO", params.toString());
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{
                params.toString(),
                CommonUtility.getCurrentFormatDate2()
        }, Context.MODE_APPEND);

    }

    /**
     * Stores the input without full-width spaces in searchQuery, then shows message M_M0090 and
     * returns false when nothing is left, for example when the input is only full-width spaces.
     */
    private boolean editTextCheck() {
        searchQuery = editTextTrain.getText().toString().replaceAll("　", "");
        if (!CommonUtility.isNotEmpty(editTextTrain.getText().toString().replaceAll("　", ""))) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(getString(R.string.M_M0090));
            dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }

            });
            AlertDialog about = dlg.create();
            about.show();
            return false;
        }
        return true;
    }

    /**
     * Reads the current field values, requests JSE03100 data, and on success groups the result
     * rows by train number into one flat list shown in listView, with the first train number in
     * the header; any exception while parsing hides the list and header and shows a fixed error
     * message.
     */
    private void searchTrainFunc() {

        String trainNumber = editTextTrain.getText().toString().replaceAll("　", "");
        String lineName = editTextLine.getText().toString();
        String bhflag = "0";
        String bhstr = btnClass.getText().toString();
        // Maps the day-class label to bhflag: "全日" 0, "平日" 1, "土休" 2; any other button text keeps
        // the default "0".
        switch (bhstr) {
            case "全日":
                bhflag = "0";
                break;
            case "平日":
                bhflag = "1";
                break;
            case "土休":
                bhflag = "2";
                break;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("trainnumber", trainNumber);
        params.put("linename", lineName);
        params.put("bhflag", bhflag);
        params.put("target", "JSE03100");

        // Joins the pairs as key=value&..., for example
        // trainnumber=123M&linename=&bhflag=0&target=JSE03100; the pair order follows HashMap
        // iteration, which is unspecified.
        StringBuilder strBui = new StringBuilder();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            strBui.append(key);
            strBui.append("=");
            strBui.append(params.get(key));
            strBui.append("&");
        }
        // Removes the trailing '&'; the map always holds four entries, so the builder is never
        // empty here.
        strBui.deleteCharAt(strBui.length() - 1);

        String stationCSVData = CommonUtility.loadCsv(strBui.toString());
        JSE03100DTO dto = null;
        // Any exception from parsing, such as a short response, hides the current list and shows
        // an error message.
        try {
            dto = this.analyzeJSE03100_2Csv(stationCSVData);
            // A non-zero error code hides the list and header; analyzeJSE03100_2Csv has already
            // shown the returned message.
            if (!"0".equals(dto.errorJoho.getErrCode())) {
                listView.setVisibility(View.GONE);
                ll_header.setVisibility(View.GONE);
            }
            if (dto.count != 0) {
                //マップリスト設定
                List<Map> headerList = new ArrayList<Map>();
                List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
                // flg[j] marks rows whose train number already has a header, so each distinct
                // number is added once, in first-seen order: retuban [A, B, A] gives headers [A,
                // B].
                boolean[] flg = new boolean[dto.retuban.length];
                // 重複しない列番ごとにヘッダを作成
                for (int i = 0; i < dto.retuban.length; i++) {
                    if (flg[i] == false) {
                        Map<String, String> map = new HashMap();
                        map.put("resshya", dto.retuban[i]);
                        headerList.add(map);
                        String resshya = dto.retuban[i];
                        for (int j = 0; j < dto.retuban.length; j++) {
                            if (flg[j] == true) {
                                continue;
                            }
                            if (resshya.equals(dto.retuban[j])) {
                                flg[j] = true;
                            }
                        }
                    }
                }
                // Children are gathered header by header into one flat list, so [A, B, A] yields
                // rows 0, 2, 1; the adapter receives only childList, with no header boundaries.
                for (Map<String, String> map : headerList) {
                    for (int j = 0; j < dto.retuban.length; j++) {
                        if (map.get("resshya").equals(dto.retuban[j])) {
                            Map<String, Object> childMap = new HashMap();
                            childMap.put("resshyaSenkuId", dto.resshyaSenkuId[j]);
                            childMap.put("resshyaSenku", dto.resshyaSenku[j]);
                            childMap.put("resshyaId", dto.resshyaId[j]);
                            childMap.put("bhFlag", dto.bhFlag[j]);
                            childList.add(childMap);
                        }
                    }
                }
                // headerList is non-empty because count is non-zero; only the first train number
                // is shown in the header view.
                resshyaHeader.setText((String) headerList.get(0).get("resshya"));
                trainAdapter = new DT03100TrainExpandableListAdapter(context, childList);
                trainAdapter.setTextSize(getTextSize());
                // Results go to listView; expandableListView was hidden by the search button and
                // is not filled here.
                listView.setAdapter(trainAdapter);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listView.setVisibility(View.GONE);
            ll_header.setVisibility(View.GONE);
            CommonUtility.showErrorMessage(this, "列車情報を取得できませんでした。");
        }
    }

    private JSE03100DTO analyzeJSE03100_2Csv(String csv) {
        String[] lines = csv.split("\n");
        ErrorJoho errorJoho = new ErrorJoho(lines[1]);
        JSE03100DTO dto = new JSE03100DTO();
        dto.errorJoho = errorJoho;

        if (!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
        } else {
            int count = Integer.valueOf(lines[2]);
            dto.count = count;
            dto.retuban = new String[count];
            dto.resshyaId = new String[count];
            dto.resshya = new String[count];
            dto.resshyaSenkuId = new String[count];
            dto.resshyaSenku = new String[count];
            dto.bhFlag = new String[count];
            for (int i = 0; i < count; i++) {
                // Limit -1 keeps trailing empty columns, so a row ending in an empty bhFlag still
                // yields five fields.
                String columns[] = lines[i + 3].split(",", -1);

                dto.retuban[i] = lines[0].split(",")[1];
                dto.resshya[i] = columns[0];
                dto.resshyaId[i] = columns[1];
                dto.resshyaSenkuId[i] = columns[2];
                dto.resshyaSenku[i] = columns[3];
                dto.bhFlag[i] = columns[4];
            }
        }
        return dto;
    }

    private int getTextSize() {
        // Returns 18 when the stored size setting ends with the large-size label, and 16 for any
        // other stored value.
        boolean tranBigType = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size)).endsWith(getString(R.string.title_dt00300_large)) ? true : false;
        int tranTextSize = tranBigType ? 18 : 16;
        return tranTextSize;
    }

    @Override
    protected void onClickBack() {
        this.finish();
    }

    @Override
    protected void onClickBookmark() {

    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        this.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, hides the keyboard and clears focus when CommonUtility.isHideInput
        // reports that the touch calls for it; the event is always passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtility.isHideInput(v, ev)) {
                CommonUtility.hideSoftInput(this, v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Dropdown adapter whose count and items come from its own datas array, so setData swaps the
     * shown entries and redraws without changing ArrayAdapter's internal list.
     */
    class MenuAdapter extends ArrayAdapter<String> {

        public String[] datas;

        public MenuAdapter(Context context, int resource, int textViewResourceId,
                           String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.datas = objects;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        public void setData(String[] data) {
            this.datas = data;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }
    }
}
