/*
 * Runs a search screen with three modes (station, line, train): a mode button and the text box
 * decide the query, which is sent as a "key=value&..." string to CommonUtility.loadCsv. The
 * returned text is parsed line by line into a JSE00400DTO, and the rows fill either a flat
 * ListView (stations) or an ExpandableListView grouped by name (lines, trains). The chosen mode is
 * stored through CommonUtility.setStrProperty and read back in init, so the screen reopens in the
 * last mode. A search runs when the text changes, when a mode button is clicked, or when the
 * launching intent carries a "params" extra. Each search started by the user also appends a
 * usage-history record.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00400DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00400EkiListAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00400RoadExpandableListAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00400TrainExpandableListAdapter;

/**
 * 検索画面アクティビティ
 */
public class DT00400 extends BaseActivity {

    /**
     * 駅 ボタン
     */
    private Button searchEki;

    /**
     * 路線 ボタン
     */
    private Button searchRoad;

    /**
     * 列車 ボタン
     */
    private Button searchTrain;

    /**
     * 検索ボックス
     */
    private EditText editText;

    /**
     * ヘッダー
     */
    private ConstraintLayout header;

    /**
     * 駅・路線・列車 label
     */
    private TextView search_type_label;

    /**
     * 件数 label
     */
    private TextView count_label;

    /**
     * エラーViewLabel
     */
    private TextView error_label;

    /**
     * 駅ListView
     */
    private ListView listView;

    /**
     * 路線・列車ExpandableListView
     */
    private ExpandableListView expandableListView;

    /**
     * 駅のアダプター
     */
    private DT00400EkiListAdapter ekiAdapter;

    /**
     * 路線のアダプター
     */
    private DT00400RoadExpandableListAdapter roadAdapter;

    /**
     * 列車のアダプター
     */
    private DT00400TrainExpandableListAdapter trainAdapter;

    /**
     * 画面クラス
     */
    private DisplayMetrics dm;

    /**
     * Query text with full-width spaces removed, set by editTextCheck, or the raw value from the
     * intent's params; it is written into the usage-history record.
     */
    private String searchQuery;

    /**
     * Mode code written to usage history: "0" station, "1" line, "2" train. It is assigned after
     * each search runs, so saveRiyoHistory reads the current mode.
     */
    private String searchType;

    /**
     * Set to this in init; used for property reads and writes and for adapter construction.
     */
    private Context context;

    /**
     * Clears the data of any adapter already built, so results from the previous intent are not
     * shown, then applies the new intent's params. An adapter stays null until its first search
     * with a non-zero count.
     */
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        //画面初期化
        if(trainAdapter!=null){
            trainAdapter.clearData();
        }
        if(roadAdapter!=null){
            roadAdapter.clearData();
        }
        if(ekiAdapter!=null){
            ekiAdapter.clearData();
        }
        extrasData(intent);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00400);
        // init must run first, because extrasData writes to editText and the list views that init
        // looks up.
        this.init();
        extrasData(getIntent());
    }

    /**
     * Reads "params" as "&"-separated key=value pairs, for example "search_query=Q&search_type=1".
     * search_type is honoured only when the text box is already non-empty, so search_query must
     * come before search_type in the string. Pairs with other keys are ignored.
     */
    private void extrasData(Intent intent){
        String params = intent.getStringExtra("params");
        if(params == null){
            return;
        }
        String[] split = params.split("&");
        for (int i = 0; i < split.length; i++) {
            // The -1 limit keeps an empty value, so "search_query=" gives two elements with ""
            // second.
            String[] split2 = split[i].split("=", -1);
            if(split2[0].equals("search_query")){
                // A blank query, once full-width spaces are removed, ends the whole method, and
                // the remaining pairs, including search_type, are skipped.
                boolean notEmpty = CommonUtility.isNotEmpty(split2[1].replaceAll("　", ""));
                if(!notEmpty){
                    return;
                }
                // setText fires the afterTextChanged watcher from init, which may already run a
                // search and write history in the currently selected mode before search_type is
                // handled.
                editText.setText(split2[1]);
                searchQuery = split2[1];
            }
            //入力済みの場合のみ検索種別を取得
            if(split2[0].equals("search_type") && CommonUtility.isNotEmpty(editText.getText().toString())){
                searchType = split2[1];
                // Only the codes 0, 1 and 2 hide the old results; any other value leaves the views
                // untouched and runs no search.
                if(split2[1].matches("[012]")){
                    listView.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.GONE);
                    count_label.setVisibility(View.GONE);
                }
                if(split2[1].equals("0")){
                    // The setXSelect call also stores this mode as the one to restore on the next
                    // launch.
                    setEkiSelect();
                    this.searchEkiFunc();
                }
                if(split2[1].equals("1")){
                    setRoadSelect();
                    this.searchRoadFunc();
                }
                if(split2[1].equals("2")) {
                    setTrainSelect();
                    this.searchTrainFunc();
                }
            }
        }
    }
    /*
    *(非 Javadoc)
    *
    * @see jp.co.zallador.digitaljrtimetablesp.activity.BaseActivity#onResume()
    */
    @Override
    protected void onResume() {
        // The text size is read again on each resume so the lists follow the current setting. The
        // click flag on every existing adapter is reset before the lists are redrawn.
        super.onResume();
        if (ekiAdapter != null) {
            ekiAdapter.setClickFlg(false);
            ekiAdapter.setTextSize(this.getTextSize());
            ekiAdapter.notifyDataSetChanged();
        }
        if (roadAdapter != null) {
            roadAdapter.setClickFlg(false);
            roadAdapter.setTextSize(this.getTextSize());
            roadAdapter.notifyDataSetChanged();
        }
        if (trainAdapter != null) {
            trainAdapter.setClickFlg(false);
            trainAdapter.setTextSize(this.getTextSize());
            trainAdapter.notifyDataSetChanged();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.zallador.digitaljrtimetablesp.activity.BaseActivity#onClickBack()
     */
    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Left empty; init makes the bookmark button invisible.
     */
    @Override
    protected void onClickBookmark() {

    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.zallador.digitaljrtimetablesp.activity.BaseActivity#onClickSetting()
     */
    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        this.startActivity(intent);
    }
    /**
     * <pre>
     * <b>◇初期化処理</b>
     * ヘッダータイトル名、ボタン型命令処理、キーボード検索ボタンイベントなど
     *
     * </pre>
     */
    private void init() {

        //ヘッダー
        this.setHeaderTitle(getString(R.string.title_activity_dt00400__title));
        this.setActiveHeaderMenu(true, false, true, false, false);

        // Must be assigned before getStrProperty and the setXSelect calls below, which pass
        // context.
        context = this;

        dm = new DisplayMetrics();

        searchEki = (Button) findViewById(R.id.dt00400_search_a);
        searchRoad = (Button) findViewById(R.id.dt00400_search_b);
        searchTrain = (Button) findViewById(R.id.dt00400_search_c);
        editText = (EditText) findViewById(R.id.dt00400_freeword);
        search_type_label = (TextView) findViewById(R.id.dt00400_search_type);
        count_label = (TextView) findViewById(R.id.dt00400_count);
        error_label = (TextView) findViewById(R.id.dt00400_error);
        listView = (ListView) findViewById(R.id.dt00400_ListView);
        expandableListView = (ExpandableListView) findViewById(R.id.dt00400_expandableListView);
        header = (ConstraintLayout) findViewById(R.id.dt00400_header);

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // The margin comes from a string resource; a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        int button_layout_margin = Integer.valueOf(getString(R.string.dt00400_button_layout_margin));
        // Splits the screen width, minus the dip2px result for the margin, across the three
        // buttons. Example: 1080 px wide and dip2px returning 60 gives (1080 - 60) / 3 = 340 px
        // per button; integer division drops any remainder.
        int buttonWidth = (dm.widthPixels - CommonUtility.dip2px(this, button_layout_margin)) / 3;

        searchEki.getLayoutParams().width = buttonWidth;
        searchRoad.getLayoutParams().width = buttonWidth;
        searchTrain.getLayoutParams().width = buttonWidth;

        //お気に入りボタン not visible
        this.setBtnBookmarkVisibility(View.INVISIBLE);

        // Every text change, including one from setText in extrasData, hides the current results
        // and, if the text is not blank, searches again in the selected mode. Each such change
        // appends one history record.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.v("DT00400", "invoke afterTextChanged() on editText");
                //検索ボックスが変更された場合、表示中の検索結果を消して再検索します。
                listView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.GONE);
                count_label.setVisibility(View.GONE);

                // Nothing more is needed here: editTextCheck has already hidden the header and
                // cleared the error label.
                if (!editTextCheck()){

                }
                else if (searchEki.isSelected()){
                    searchEkiFunc();
                    // Set after the search so the history record gets this mode's code;
                    // searchQuery was already set by editTextCheck.
                    searchType = "0";
                    saveRiyoHistory();
                }
                else if (searchRoad.isSelected()){
                    searchRoadFunc();
                    searchType = "1";
                    saveRiyoHistory();
                }
                else if (searchTrain.isSelected()){
                    searchTrainFunc();
                    searchType = "2";
                    saveRiyoHistory();
                }
            }
        });

        // All three buttons are cleared first, so the switch below leaves exactly one selected.
        searchRoad.setSelected(false);
        searchTrain.setSelected(false);
        searchEki.setSelected(false);

        // Returns the label last stored by setEkiSelect, setRoadSelect or setTrainSelect. The
        // literals compared in the switch must match the strings those methods store.
        String buttonType = CommonUtility.getStrProperty(context,
                R.string.Comm_DT00400_Setting_File,
                getString(R.string.dt00400_buttonType));

        switch (buttonType) {

            case "列車検索":
                setTrainSelect();
                break;
            case "路線検索":
                setRoadSelect();
                break;
            // Covers both the stored station label and any other value, such as nothing stored
            // yet.
            default:
                //環境では選択された画面のない場合、デフォルト駅検索にする
                setEkiSelect();
                break;
        }

        // The mode is switched and stored even when the text box is empty; the search and history
        // write happen only when editTextCheck passes.
        searchEki.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                setEkiSelect();
                listView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.GONE);
                count_label.setVisibility(View.GONE);

                if (!editTextCheck()) {
                    return;
                }

                searchEkiFunc();
                searchType = "0";
                saveRiyoHistory();
            }
        });

        searchRoad.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                setRoadSelect();
                listView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.GONE);
                count_label.setVisibility(View.GONE);

                if (!editTextCheck()) {
                    return;
                }

                searchRoadFunc();
                searchType = "1";
                saveRiyoHistory();
            }
        });

        searchTrain.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                setTrainSelect();
                listView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.GONE);
                count_label.setVisibility(View.GONE);

                if (!editTextCheck()) {
                    return;
                }

                searchTrainFunc();
                searchType = "2";
                saveRiyoHistory();
            }
        });
    }

    /**
     * <pre>
     * <b>◇setEkiSelect:</b>
     * 駅検索選択処理
     *
     * </pre>
     */
    private void setEkiSelect(){
        // Changes the hint, makes station the only selected button, and stores "駅検索" so init
        // restores this mode later. setTrainSelect and setRoadSelect work the same way for their
        // modes.
        editText.setHint(R.string.dt00400_hint_editTxtEki);

        searchEki.setSelected(true);
        searchTrain.setSelected(false);
        searchRoad.setSelected(false);
        CommonUtility.setStrProperty(context,
                R.string.Comm_DT00400_Setting_File,
                getString(R.string.dt00400_buttonType), "駅検索");
    }

    /**
     * <pre>
     * <b>◇setTrainSelect:</b>
     * 列車検索選択処理
     *
     * </pre>
     */
    private void setTrainSelect(){
        editText.setHint(R.string.dt00400_hint_editTxtTrain);

        searchEki.setSelected(false);
        searchTrain.setSelected(true);
        searchRoad.setSelected(false);
        CommonUtility.setStrProperty(context,
                R.string.Comm_DT00400_Setting_File,
                getString(R.string.dt00400_buttonType), "列車検索");
    }

    /**
     * <pre>
     * <b>◇setRoadSelect:</b>
     * 路線検索選択処理
     *
     * </pre>
     */
    private void setRoadSelect(){
        editText.setHint(R.string.dt00400_hint_editTxtRoad);

        searchEki.setSelected(false);
        searchTrain.setSelected(false);
        searchRoad.setSelected(true);
        CommonUtility.setStrProperty(context,
                R.string.Comm_DT00400_Setting_File,
                getString(R.string.dt00400_buttonType), "路線検索");
    }

    /**
     * <pre>
     * <b>◇saveRiyoHistory:</b>
     * 利用履歴に入れる
     *
     * </pre>
     */
    private void saveRiyoHistory() {
        // Builds a record such as "gamenid=DT00400&search_query=Q&search_type=0&os_type=4". The
        // values are appended as they are, with no escaping.
        StringBuilder gamenPram = new StringBuilder();
        gamenPram.append("gamenid");
        gamenPram.append("=");
        gamenPram.append("DT00400");
        gamenPram.append("&");
        gamenPram.append( "search_query");
        gamenPram.append("=");
        gamenPram.append(searchQuery);
        gamenPram.append("&");
        gamenPram.append( "search_type");
        gamenPram.append("=");
        gamenPram.append(searchType);
        gamenPram.append("&");
        gamenPram.append( "os_type");
        gamenPram.append("=");
        gamenPram.append("4");
        Log.v("DT00400RIYO", gamenPram.toString());

        // Writes the record together with the current formatted date in MODE_APPEND, so every call
        // adds an entry.
        CommonUtility.writeFile(DT00400.this,
                R.string.Comm_Riyo_History_File,
                new String[] { gamenPram.toString(), CommonUtility.getCurrentFormatDate2() },
                MODE_APPEND);
    }

    /**
     * <pre>
     * <b>◇editTextCheck:</b>
     * searchEkiFunc、searchRoadFunc、searchTrainFunc これらの処理に共通なのは
     * 1）まず、入力チェック、未入力の場合、return
     * </pre>
     *
     * @return boolean
     */
    private boolean editTextCheck() {

        // Stores the stripped query in searchQuery even when it is blank. Only the full-width
        // space is removed; ordinary spaces are kept.
        searchQuery = editText.getText().toString().replaceAll("　", "");
        //入力チェック、未入力の場合、return
        boolean notEmpty = CommonUtility.isNotEmpty(editText.getText().toString().replaceAll("　", ""));
        if(notEmpty){
            return true;
        }

        //ヘッダーを隠す
        header.setVisibility(View.GONE);
        //エラーtextviewを空にする
        error_label.setText("");
        // On false the callers skip the search; the result views were already hidden by the
        // caller.
        return false;
    }

    /**
     * <pre>
     * <b>◇searchEkiFunc:</b>
     * 駅検索
     *
     * </pre>
     */
    private void searchEkiFunc() {

        // Builds the request "target=JSE00400", "input=<text>", "type=0". Keys come out in HashMap
        // iteration order, which is not necessarily the order of the put calls.
        StringBuilder builder = null;
        String inputStr = editText.getText().toString().replaceAll("　", "");

        //ヘッダーの駅/路線/列車文字をセット
        search_type_label.setText(R.string.dt00400_ekiSearch);
        search_type_label.setVisibility(View.VISIBLE);

        Map<String, String> param = new HashMap<String, String>();
        param.put("target", "JSE00400");
        param.put("input", inputStr);
        param.put("type", "0");
        builder = new StringBuilder();
        for (String key : param.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(param.get(key));
            builder.append("&");
        }
        // The map always has three entries, so there is always a trailing "&" to remove.
        builder.deleteCharAt(builder.length() - 1);

        String csvStream = CommonUtility.loadCsv(builder.toString());
        JSE00400DTO dto = analyzeJSE00400_0Csv(csvStream);
        ErrorJoho check = dto.errorJoho;
        // Any error code other than "0" shows the server message and hides the header and both
        // lists. The count label was hidden by the caller.
        if (!"0".equals(check.getErrCode())) {
            error_label.setText(check.getErrMsg());
            header.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
            return;
        }
        // With a zero count nothing is shown; the lists and count stay hidden from before the
        // call, and the error label keeps its old text.
        if (dto.count != 0) {
            List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
            Map<String, Object> m;

            for (int i = 0; i < dto.eki.length; i++) {
                m = new HashMap<String, Object>();
                m.put("ekiId", dto.ekiId[i]);
                m.put("eki", dto.eki[i]);
                m.put("kana", dto.kana[i]);
                m.put("toDoufukenmei", dto.toDoufukenmei[i]);
                groupList.add(m);
            }
            header.setVisibility(View.VISIBLE);
            // A fresh adapter replaces the field on every successful search, so onResume and
            // onNewIntent act on the latest results.
            ekiAdapter = new DT00400EkiListAdapter(this.context, groupList);
            ekiAdapter.setTextSize(this.getTextSize());
            listView.setAdapter(ekiAdapter);
            listView.setVisibility(View.VISIBLE);
            error_label.setText("");
            count_label.setVisibility(View.VISIBLE);
            // Shows the parsed count followed by "件".
            count_label.setText(dto.count + "件");
        }
    }

    /**
     * <pre>
     * <b>◇searchRoadFunc:</b>
     * 路線検索
     *
     * </pre>
     */
    private void searchRoadFunc() {
        StringBuilder builder = null;
        String inputStr = editText.getText().toString().replaceAll("　", "");
        //ヘッダーの駅/路線/列車文字をセット
        search_type_label.setText(R.string.dt00400_roadSearch);

        search_type_label.setVisibility(View.VISIBLE);

        Map<String, String> param = new HashMap<String, String>();
        param.put("target", "JSE00400");
        param.put("input", inputStr);
        param.put("type", "1");
        builder = new StringBuilder();
        for (String key : param.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(param.get(key));
            builder.append("&");
        }
        builder.deleteCharAt(builder.length() - 1);

        String csvStream = CommonUtility.loadCsv(builder.toString());
        // Same request as the station search but with type "1" and a different response layout;
        // see analyzeJSE00400_1Csv.
        JSE00400DTO dto = analyzeJSE00400_1Csv(csvStream);
        ErrorJoho check = dto.errorJoho;
        if (!"0".equals(check.getErrCode())) {
            error_label.setText(check.getErrMsg());
            header.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
            return;
        }
        if (dto.count != 0) {
            List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
            Map<String, List<Map<String, Object>>> childList = new HashMap<String, List<Map<String, Object>>>();
            Map<String, Object> m;

            //全ての路線が1行ずつ表示される算法
            int[] isShow = new int[dto.road.length];
            // Builds one group per distinct line name, in order of first appearance. The first row
            // with a name adds the group, then marks every row with that name as shown. Example:
            // road = [A, B, A] gives groups A (roadId from row 0) and B. The work is quadratic in
            // the number of rows.
            for (int i = 0; i < dto.road.length; i++) {
                if(isShow[i]==0){
                    m = new HashMap<String, Object>();
                    m.put("roadId", dto.roadId[i]);
                    m.put("road", dto.road[i]);
                    groupList.add(m);

                    String road = dto.road[i];
                    for(int j=0; j<dto.road.length; j++){
                        if(isShow[j]==0){
                            if(road.equals(dto.road[j])){
                                //同様にある場合、すでに表示された
                                isShow[j]=1;
                            }
                        }
                    }
                }
            }

            //路線下の線区
            for (Map<String, Object> m_ : groupList) {
                // Collects every row whose line name matches this group as a child segment
                // (senkuId, senku). For [A, B, A], group A gets rows 0 and 2.
                List<Map<String, Object>> groupList_ = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < dto.road.length; i++) {
                    if (((String) m_.get("road")).equals(dto.road[i])) {
                        m = new HashMap<String, Object>();
                        m.put("senkuId", dto.senkuId[i]);
                        m.put("senku", dto.senku[i]);
                        groupList_.add(m);
                    }
                }
                // Children are keyed by line name, so rows sharing a name but with different
                // roadIds end up under one group.
                childList.put((String) m_.get("road"), groupList_);
            }

            header.setVisibility(View.VISIBLE);

            roadAdapter = new DT00400RoadExpandableListAdapter(this.context, groupList, childList);
            roadAdapter.setTextSize(this.getTextSize());
            expandableListView.setAdapter(roadAdapter);
            expandableListView.setVisibility(View.VISIBLE);
            error_label.setText("");
            count_label.setVisibility(View.VISIBLE);
            // The count is the number of rows, not of groups: [A, B, A] shows "3件" over two
            // groups.
            count_label.setText(dto.count + "件");
        }
    }

    /**
     * <pre>
     * <b>◇searchTrainFunc:</b>
     * 列車検索
     *
     * </pre>
     */
    private void searchTrainFunc() {
        StringBuilder builder = null;
        String inputStr = editText.getText().toString().replaceAll("　", "");

        //ヘッダーの駅/路線/列車文字をセット
        search_type_label.setText(R.string.dt00400_trianSearch);
        search_type_label.setVisibility(View.VISIBLE);

        Map<String, String> param = new HashMap<String, String>();
        param.put("target", "JSE00400");
        param.put("input", inputStr);
        param.put("type", "2");
        builder = new StringBuilder();
        for (String key : param.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(param.get(key));
            builder.append("&");
        }
        builder.deleteCharAt(builder.length() - 1);

        String csvStream = CommonUtility.loadCsv(builder.toString());
        // Train request with type "2"; rows are parsed by analyzeJSE00400_2Csv.
        JSE00400DTO dto = analyzeJSE00400_2Csv(csvStream);
        ErrorJoho check = dto.errorJoho;
        if (!"0".equals(check.getErrCode())) {
            error_label.setText(check.getErrMsg());
            header.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
        }
        if (dto.count != 0) {
            List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
            Map<String, List<Map<String, Object>>> childList = new HashMap<String, List<Map<String, Object>>>();
            Map<String, Object> m;

            //全ての列車が1行ずつ表示される算法
            int[] isShow = new int[dto.resshya.length];
            // Groups train rows by name in first-appearance order, using the same marking approach
            // as the line search.
            for (int i = 0; i < dto.resshya.length; i++) {
                if(isShow[i] == 0){
                    m = new HashMap<String, Object>();
                    m.put("resshya", dto.resshya[i]);
                    groupList.add(m);

                    String resshya = dto.resshya[i];
                    for(int j=0; j<dto.resshya.length; j++){
                        if(isShow[j]==0){
                            if(resshya.equals(dto.resshya[j])){
                                //同様にある場合、すでに表示された
                                isShow[j]=1;
                            }
                        }
                    }
                }
            }

            //列車下の優等列車とその他列車が表示される
            for (Map<String, Object> m_ : groupList) {
                List<Map<String, Object>> groupList_ = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < dto.resshya.length; i++) {
                    if (((String) m_.get("resshya")).equals(dto.resshya[i])) {
                        m = new HashMap<String, Object>();
                        // Type "0" rows carry only resshyaId; type "1" rows carry resshyaSenkuId
                        // and resshyaSenku; rows of any other type carry only resshyaType.
                        m.put("resshyaType", dto.resshyaType[i]);	//"0"なら優等、"1"ならその他
                        if(dto.resshyaType[i].equals("0")){
                            m.put("resshyaId", dto.resshyaId[i]);	//resshyaTypeが"0"なら優等のidがセットされる
                        }else if(dto.resshyaType[i].equals("1")){
                            m.put("resshyaSenkuId", dto.resshyaSenkuId[i]);
                            m.put("resshyaSenku", dto.resshyaSenku[i]);
                        }

                        groupList_.add(m);
                    }
                }
                childList.put((String) m_.get("resshya"), groupList_);
            }
            header.setVisibility(View.VISIBLE);
            trainAdapter = new DT00400TrainExpandableListAdapter(this.context, groupList, childList);
            trainAdapter.setTextSize(this.getTextSize());
            expandableListView.setAdapter(trainAdapter);
            expandableListView.setVisibility(View.VISIBLE);
            error_label.setText("");
            count_label.setVisibility(View.VISIBLE);
            count_label.setText(dto.count + "件");

        }
    }

    /**
     * <pre>
     * <b>◇analyzeJSE00400_0Csv:</b>
     * JSE00400 csv 文字列解析して DTOに戻り
     *
     * </pre>
     *
     * @param csv
     * @return
     */
    private JSE00400DTO analyzeJSE00400_0Csv(String csv) {

        String[] lines = csv.split("\n");
        ErrorJoho check = new ErrorJoho(lines[1]);

        JSE00400DTO dto = new JSE00400DTO();
        dto.errorJoho = check;

        if ("0".equals(check.getErrCode())) {
            //駅総数
            int count = Integer.valueOf(lines[2]);
            dto.count = count;

            dto.eki = new String[count];
            dto.ekiId = new String[count];
            dto.kana = new String[count];
            dto.toDoufukenmei = new String[count];
            for (int i = 0; i < count; i++) {
                // The -1 limit keeps trailing empty fields, so "1,N,K," still has four fields with
                // an empty prefecture. A three-field row gets "" instead.
                String[] field = lines[i + 3].split(",", -1);
                //eki
                dto.eki[i] = field[1];
                //ekiId
                dto.ekiId[i] = field[0];
                //kana
                dto.kana[i] = field[2];
                //toDoufukenmei
                if (field.length == 4) {
                    dto.toDoufukenmei[i] = field[3];
                } else {
                    dto.toDoufukenmei[i] = "";
                }
            }
        }
        return dto;
    }


    /**
     * <pre>
     * <b>◇analyzeJSE00400_1Csv:</b>
     * JSE00400 csv 文字列解析して DTOに戻り
     * </pre>
     *
     * @param csv
     * @return
     */
    private JSE00400DTO analyzeJSE00400_1Csv(String csv) {

        String[] lines = csv.split("\n");
        ErrorJoho check = new ErrorJoho(lines[1]);

        JSE00400DTO dto = new JSE00400DTO();
        dto.errorJoho = check;

        if ("0".equals(check.getErrCode())) {
            //路線総数
            int count = Integer.valueOf(lines[3]);
            dto.count = count;

            dto.roadId = new String[count];
            dto.road = new String[count];
            dto.senkuId = new String[count];
            dto.senku = new String[count];
            for (int i = 0; i < count; i++) {
                // Each row needs at least four fields; field[3] is read unconditionally.
                String[] field = lines[i + 4].split(",", -1);
                //road
                dto.road[i] = field[1];
                //roadId
                dto.roadId[i] = field[0];
                //senkuId
                dto.senkuId[i] = field[2];
                //senku
                dto.senku[i] = field[3];
            }
        }
        return dto;
    }

    /**
     * <pre>
     * <b>◇analyzeJSE00400_2Csv:</b>
     * JSE00400 csv 文字列解析して DTOに戻り
     * </pre>
     *
     * @param csv
     * @return
     */
    private JSE00400DTO analyzeJSE00400_2Csv(String csv) {

        String[] lines = csv.split("\n");
        ErrorJoho check = new ErrorJoho(lines[1]);

        JSE00400DTO dto = new JSE00400DTO();
        dto.errorJoho = check;

        if ("0".equals(check.getErrCode())) {
            //列車総数
            int count = Integer.valueOf(lines[4]);
            dto.count = count;

            dto.resshyaType = new String[count];
            dto.resshyaId = new String[count];
            dto.resshya = new String[count];
            dto.resshyaSenkuId = new String[count];
            dto.resshyaSenku = new String[count];
            for (int i = 0; i < count; i++) {
                String[] field = lines[i + 5].split(",", -1);
                //resshyaType "0"なら優等、"1"ならその他
                dto.resshyaType[i] = field[0];
                //resshya
                dto.resshya[i] = field[1];

                // For type "0" field 2 is the train id; for type "1" fields 2 and 3 are the
                // segment id and name. For any other type these three array slots stay null.
                if(dto.resshyaType[i].equals("0")){
                    //resshyaId resshyaTypeが"0"なら優等のidがセットされる
                    dto.resshyaId[i] = field[2];
                }else if(dto.resshyaType[i].equals("1")){
                    //resshyaSenkuId
                    dto.resshyaSenkuId[i] = field[2];
                    //resshyaSenku
                    dto.resshyaSenku[i] = field[3];
                }
            }
        }
        return dto;
    }

    /**
     * <pre>
     * <b>◇getTextSize:</b>
     * 文字サイズを取得
     *
     * </pre>
     *
     * @return int
     */
    private int getTextSize() {
        // Returns 18 when the stored size setting ends with the "large" title string, otherwise
        // 16; the value is passed to every adapter's setTextSize.
        String string = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));

        if (string.endsWith(getString(R.string.title_dt00300_large))) {
            return 18;
        }
        return 16;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, if CommonUtility.isHideInput reports true for the focused view and
        // this event, the soft keyboard is hidden and focus is cleared. The event is then always
        // passed on to super, so normal touch handling still runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if (CommonUtility.isHideInput(view, ev)){
                CommonUtility.hideSoftInput(this, view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
