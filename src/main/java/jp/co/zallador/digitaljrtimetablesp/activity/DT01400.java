/*
 * Shows recent history entries written by other screens as a list. init reads sixteen per-screen
 * history files into historyData and keeps only four-field rows, mapping each to a
 * title/type/brief/date entry with %0a turned back into line breaks. It sorts the entries by date
 * with MyComparator and passes the newest fifteen, newest first, to DT01400Adapter at a font size
 * from getTextSize. init runs from both onCreate and onResume, so the list is rebuilt whenever the
 * screen returns to the front. Each resume also appends a usage-log line.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01400Adapter;

/**
 * DT01400画面
 * @brief 履歴画面クラスです。
 */
public class DT01400 extends BaseActivity {

    /**
     * Replaced with a new list on every init call, so rows never pile up across resumes.
     */
    private List<String[]> historyData;
    private ListView listview;
    private DT01400Adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // オーバーライド元メソッドのコール
        super.onCreate(savedInstanceState, R.layout.dt01400);

        // Hidden because this screen has no bookmark action; onClickBookmark is empty to match.
        setBtnBookmarkVisibility(View.INVISIBLE);

        setHeaderTitle(R.string.title_dt01400);

        // onResume always follows onCreate, so on first start init runs twice; the second pass
        // simply replaces the list and the adapter.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
        // Logged on every resume, not only on creation, so returning from the settings screen adds
        // another record.
        this.saveRiyoHistory();
    }

    /**
     *ログ情報出力
     */
    private void saveRiyoHistory() {
        // Same record layout as the other screens: gamenid=DT01400&os_type=4 plus the current
        // formatted time, appended.
        StringBuilder builder = new StringBuilder();
        builder.append("gamenid");
        builder.append("=");
        builder.append("DT01400");
        builder.append("&");
        builder.append("os_type");
        builder.append("=");
        builder.append("4");

        String[] strAry = new String[] { builder.toString(),
                CommonUtility.getCurrentFormatDate2() };

        Log.v("DT01400RIYO", builder.toString());

        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, strAry,
                MODE_APPEND);
    }

    /**
     * 履歴画面初期化処理を行う。
     */
    private void init() {
        historyData = new ArrayList<String[]>();
        listview = (ListView)findViewById(R.id.dt01400_listView);

        //DT00500の履歴を取得
        List<String[]> dt00500History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00500_History_File);
        // Files are appended in a fixed order, but that order has no effect on display because the
        // combined list is sorted by date below.
        historyData.addAll(dt00500History);
        //DT00600の履歴を取得
        List<String[]> dt00600History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00600_History_File);
        historyData.addAll(dt00600History);

        //DT00601の履歴を取得
        List<String[]> dt00601History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00601_History_File);
        historyData.addAll(dt00601History);

        //DT00700の履歴を取得
        List<String[]> dt00700History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00700_History_File);
        historyData.addAll(dt00700History);

        //DT00701の履歴を取得
        List<String[]> dt00701History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00701_History_File);
        historyData.addAll(dt00701History);

        //DT00702の履歴を取得
        List<String[]> dt00702History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00702_History_File);
        historyData.addAll(dt00702History);

        //DT00800の履歴を取得
        List<String[]> dt00800History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00800_History_File);
        historyData.addAll(dt00800History);

        //DT00900の履歴を取得
        List<String[]> dt00900History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT00900_History_File);
        historyData.addAll(dt00900History);

        //DT01700の履歴を取得
        List<String[]> dt01700History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT01700_History_File);
        historyData.addAll(dt01700History);

        //DT01000の履歴を取得
        List<String[]> dt01000History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT01000_History_File);
        historyData.addAll(dt01000History);

        //DT01500の履歴を取得
        List<String[]> dt01500History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT01500_History_File);
        historyData.addAll(dt01500History);

        //DT02100の履歴を取得
        List<String[]> dt02100History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT02100_History_File);
        historyData.addAll(dt02100History);

        //DT02200の履歴を取得
        List<String[]> dt02200History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT02200_History_File);
        historyData.addAll(dt02200History);

        //DT02300の履歴を取得
        List<String[]> dt02300History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT02300_History_File);
        historyData.addAll(dt02300History);

        //DT02400の履歴を取得
        List<String[]> dt02400History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT02400_History_File);
        historyData.addAll(dt02400History);

	    //DT01900の履歴を取得
        List<String[]> dt01900History = CommonUtility.readFileLst(DT01400.this, R.string.Comm_DT01900_History_File);
        historyData.addAll(dt01900History);

        //履歴を表示用にフォーマットする
        List<Map<String, Object>> formatListData = new ArrayList<Map<String, Object>>();
        for(String[] str : historyData){
            //文字列配列が長さ４の場合のみ履歴として表示

            if(str.length == 4){
                Map<String, Object> historyDataMap = new HashMap<String, Object>();
                // %0a is the stored form of a line break, so "A%0aB" is shown on two lines; type
                // and date are kept as stored.
                historyDataMap.put("title", str[0].replaceAll("%0a", "\n"));
                historyDataMap.put("type", str[1]);
                historyDataMap.put("brief", str[2].replaceAll("%0a", "\n"));
                historyDataMap.put("date", str[3]);
                formatListData.add(historyDataMap);
            }
        }

        //履歴のソートを行う。
        Collections.sort(formatListData, new MyComparator());

        //最新の履歴から15件までを表示する。
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        // Walks from the end, taking at most fifteen entries. With 20 sorted entries it takes
        // indexes 19 down to 5; with 3 entries it takes 2, 1, 0 and stops when i drops below 0.
        for(int i = formatListData.size() - 1, count = 0; i >= 0 && count < 15; count++, i--){
            resultList.add(formatListData.get(i));
        }

        //リストにデータを表示する
        adapter = new DT01400Adapter(this, resultList);
        // The font-size setting is read on every init, so a change made in DT00300 applies when
        // this screen resumes.
        int mFontSize = getTextSize();
        adapter.setTextSize(mFontSize);
        listview.setAdapter(adapter);
    }

    /**
     * 文字サイズ設定を取得するメソッド
     * @return 文字サイズ（大：24、それ以外：21）
     */
    private int getTextSize() {

        // フォントサイズの設定を読み込み
        String mFontSize = CommonUtility.getStrProperty(DT01400.this,
                R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        int size;
        // フォントサイズチェック
        if (mFontSize.endsWith(getString(R.string.title_dt00300_large))) {
            size = 24;
        } else {
            size = 21;
        }
        return size;
    }

    @Override
    protected void onClickBack() {
        // Simply closes this screen and returns to whichever screen opened it.
        finish();
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(DT01400.this, DT00300.class);
        startActivity(intent);
    }

    /**
     * Orders history maps by their "date" value parsed with getDateByString2, earlier first. Equal
     * times return 0, and because Collections.sort is stable, such entries keep their file order.
     */
    public class MyComparator implements Comparator {
         //Map中の日付プロパティのソート
        @Override
        public int compare(Object arg0, Object arg1) {
            //nullチェック
            if(arg0 == null || arg1 == null)
                return -1;

            // The raw Comparator receives plain Objects. Every element sorted here is a Map built
            // in init, and each has a "date" entry.
            Map aa = (Map) arg0;
            Map bb = (Map) arg1;

            Calendar aCal = Calendar.getInstance();
            Calendar bCal = Calendar.getInstance();

            Date aDate = CommonUtility.getDateByString2(aa.get("date").toString());
            Date bDate = CommonUtility.getDateByString2(bb.get("date").toString());

            // The Calendars only wrap the parsed dates so that after() can compare them; both
            // start at the current time and are then overwritten by setTime.
            aCal.setTime(aDate);
            bCal.setTime(bDate);

            if(aCal.after(bCal)){
                return 1;
            } else if(bCal.after(aCal)) {
                return -1;
            }
            return 0; // 同じ
        }
    }

    /**
     * The bookmark button is hidden in onCreate, so there is nothing to handle.
     */
    @Override
    protected void onClickBookmark() {

    }

}
