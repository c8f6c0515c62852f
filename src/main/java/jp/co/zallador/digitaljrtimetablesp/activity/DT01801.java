/*
 * Lists line sections in one of three modes picked by the gamen_type param: bookmarked vertical
 * timetables, the timetable history, or JSE01801 results by area or by location. Every mode builds
 * IndexArea rows and marks the ones bookmarked locally. getHoumenMap then queries JSE01300 once
 * for all their ids before the adapter is created with one mode flag set. onResume reapplies the
 * text size and resets the adapter's click flag, and each creation appends a usage-history line.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01801DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.IndexArea;
import jp.co.zallador.digitaljrtimetablesp.entity.SenkuJyohoJSE01300;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01801Adapter;

/**
 * 線区一覧画面
 * <br>
 * 地方の線区(NORMAL)、現在地周辺の線区(DT01800の現在地ボタン)、縦型時刻表のブックマーク(FAVORITE)、
 * 縦型時刻表の履歴(HISTORY)を一覧表示する。
 */
public class DT01801 extends BaseActivity {

    private ListView listView;
    private DT01801Adapter adapter;

    /**
     * 呼び出し元から渡された画面パラメータ (現在地から開いた場合はnull)
     */
    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt01801);
        setActiveHeaderMenu(true, false, true, false, false);
        listView = (ListView) findViewById(R.id.dt01801_listView);

        Intent intent = getIntent();
        params = intent.getStringExtra("params");
        // An empty map makes every lookup null, so missing params fall through to the server
        // branch.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (CommonUtility.isNotEmpty(params)) {
            paramsMap = CommonUtility.getParamtersMap(params);
        }
        String gamenType = paramsMap.get("gamen_type");
        // The bookmark file is read once; its rows feed FAVORITE mode, and their ids mark
        // bookmarks in the other two modes.
        List<String[]> bookmarks = getTimetableBookmarks();
        List<String> bookmarkIds = new ArrayList<String>();
        for (String[] bookmark : bookmarks) {
            bookmarkIds.add(senkuIdOf(bookmark));
        }

        List<IndexArea> indexAreas;
        if ("FAVORITE".equals(gamenType)) {
            setHeaderTitle(R.string.title_dt01300);
            indexAreas = getFavoriteData(bookmarks);
        } else if ("HISTORY".equals(gamenType)) {
            setHeaderTitle(R.string.title_dt01400);
            indexAreas = getHistoryData(bookmarkIds);
        } else {
            String query;
            // The start_from extra takes precedence over params. From DT01800 the latitude and
            // longitude extras are sent as given; otherwise the areaid param is used and the title
            // falls back to title_dt01800 when areaname is empty.
            if ("DT01800".equals(intent.getStringExtra("start_from"))) {
                setHeaderTitle(R.string.title_dt01800);
                query = "target=JSE01801&latitude=" + intent.getStringExtra("latitude")
                        + "&longitude=" + intent.getStringExtra("longitude");
            } else {
                setHeaderTitle(CommonUtility.isEmpty(paramsMap.get("areaname"))
                        ? getString(R.string.title_dt01800) : paramsMap.get("areaname"));
                query = "target=JSE01801&areaid=" + paramsMap.get("areaid");
            }
            JSE01801DTO dto = analyzeJSE01801Csv(CommonUtility.loadCsv(query));
            indexAreas = dto.indexArea;
            // ブックマークはアプリのファイルにあるため、ここで設定する
            for (IndexArea indexArea : indexAreas) {
                // A row is bookmarked when either of its ids is, for example ids 10 and 20 with
                // bookmark 20 give "1"; this replaces the flag parsed from the server row.
                indexArea.setIsBookmark(bookmarkIds.contains(indexArea.getSenkuId1())
                        || bookmarkIds.contains(indexArea.getSenkuId2()) ? "1" : "0");
            }
        }

        // getHoumenMap also writes direction and houmen into the rows, so it runs before the
        // adapter is built.
        adapter = new DT01801Adapter(this, indexAreas, getHoumenMap(indexAreas));
        adapter.setFavoriteFlg("FAVORITE".equals(gamenType));
        adapter.setHistoryFlg("HISTORY".equals(gamenType));
        adapter.setNormalFlg(!"FAVORITE".equals(gamenType) && !"HISTORY".equals(gamenType));
        listView.setAdapter(adapter);

        // 利用履歴に記録
        saveRiyoHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 行のタップで止めた遷移を再び受け付ける
        if (adapter != null) {
            // Read again on each resume so a size changed while away takes effect;
            // notifyDataSetChanged redraws the rows.
            adapter.setTextSize(getTextSize());
            adapter.setClickFlg(false);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveRiyoHistory() {
        String[] param = new String[2];
        // Without params (location mode) the entry becomes "gamenid=DT01801&os_type=4".
        param[0] = (params == null ? "gamenid=DT01801" : params) + "&" + "os_type" + "=" + "4";
        param[1] = CommonUtility.getCurrentFormatDate2();
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, param, Context.MODE_APPEND);
    }

    /**
     * 文字サイズ (設定が「大」の場合20、それ以外18)
     */
    private int getTextSize() {
        String size = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        return size.endsWith(getString(R.string.title_dt00300_large)) ? 20 : 18;
    }

    /**
     * 縦型時刻表のブックマークの行
     */
    private List<String[]> getTimetableBookmarks() {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File)) {
            // Only rows with exactly five fields pointing at DT00900 count; field 0 holds the name
            // and field 3 the params with senkuid.
            if (row.length == 5 && "DT00900".equals(row[2])) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * ブックマークの行の線区ID
     */
    private static String senkuIdOf(String[] bookmark) {
        return CommonUtility.getParamtersMap(bookmark[3]).get("senkuid");
    }

    /**
     * 縦型時刻表のブックマークを線区一覧にする。
     */
    private List<IndexArea> getFavoriteData(List<String[]> bookmarks) {
        List<IndexArea> list = new ArrayList<IndexArea>();
        for (String[] row : bookmarks) {
            list.add(createIndexArea(row[0], senkuIdOf(row), "1"));
        }
        return list;
    }

    /**
     * 縦型時刻表の履歴を新しい順に線区一覧にする (同じ線区は新しい方のみ)。
     */
    private List<IndexArea> getHistoryData(List<String> bookmarkIds) {
        List<IndexArea> list = new ArrayList<IndexArea>();
        List<String> senkuIds = new ArrayList<String>();
        List<String[]> history = CommonUtility.readFileLst(this, R.string.Comm_DT00900_History_File);
        // Reading from the end takes the last-appended rows first, and the first row seen per id
        // wins. For example, ids A, B, A from oldest to newest give A from its newest row, then B.
        // Rows without four fields or without senkuid are skipped.
        for (int i = history.size() - 1; i >= 0; i--) {
            String[] row = history.get(i);
            if (row.length != 4) {
                continue;
            }
            String senkuId = CommonUtility.getParamtersMap(row[2]).get("senkuid");
            if (CommonUtility.isEmpty(senkuId) || senkuIds.contains(senkuId)) {
                continue;
            }
            senkuIds.add(senkuId);
            list.add(createIndexArea(row[0], senkuId, bookmarkIds.contains(senkuId) ? "1" : "0"));
        }
        return list;
    }

    /**
     * 名前(先頭の「縦型時刻表＞」を除く)と線区IDから一覧の行を作る。
     */
    private IndexArea createIndexArea(String name, String senkuId, String isBookmark) {
        String hint = getString(R.string.dt00900_bookmarkHint);
        if (name.startsWith(hint)) {
            name = name.substring(hint.length());
        }
        // Builds the row from a six-field line in the JSE01801 layout with only the first id and
        // the flag set, for example ",,,10,,0" for unbookmarked id 10.
        IndexArea indexArea = new IndexArea(",,," + senkuId + ",," + isBookmark);
        // Stored names hold line breaks as the literal %0a, which are turned back into newlines
        // here.
        indexArea.setSenku(name.replaceAll("%0a", "\n"));
        return indexArea;
    }

    /**
     * 一覧の線区の方面をJSE01300で取得する。
     * <br>
     * 戻り値: 線区ID → 「方向,方面」 (アダプタはカンマの後ろをボタンに表示する)。
     * 各行の方向・方面(お気に入りの方面表示)もここで設定する。
     */
    private Map<String, String> getHoumenMap(List<IndexArea> indexAreas) {
        Map<String, String> map = new HashMap<String, String>();
        List<String> ids = new ArrayList<String>();
        for (IndexArea indexArea : indexAreas) {
            for (String senkuId : new String[] { indexArea.getSenkuId1(), indexArea.getSenkuId2() }) {
                // 空と-1(線区なし)は問い合わせない
                if (CommonUtility.isNotEmpty(senkuId) && !"-1".equals(senkuId)) {
                    ids.add(senkuId);
                }
            }
        }
        // Ids are joined with | and not deduplicated, for example 10 and 20 give "senkuid=10|20".
        // With no ids, no request is made.
        String senkuIds = CommonUtility.connect("|", ids);
        if (senkuIds.isEmpty()) {
            return map;
        }
        String[] rows = CommonUtility.loadCsv("target=JSE01300&senkuid=" + senkuIds).split("\n");
        // Unlike analyzeJSE01801Csv, an error shows no message; an empty map is returned and the
        // rows keep no direction.
        if (new ErrorJoho(rows[1]).isError()) {
            return map;
        }
        int count = Integer.parseInt(rows[2]);
        for (int i = 0; i < count; i++) {
            SenkuJyohoJSE01300 senkuJyoho = new SenkuJyohoJSE01300(rows[3 + i]);
            map.put(senkuJyoho.getSenkuId(),
                    senkuJyoho.getDirection() + "," + senkuJyoho.getSenkuHoumen());
            for (IndexArea indexArea : indexAreas) {
                // Only a row's first id receives direction and houmen; a second id appears only in
                // the returned map.
                if (senkuJyoho.getSenkuId().equals(indexArea.getSenkuId1())) {
                    indexArea.setDirection(senkuJyoho.getDirection());
                    indexArea.setSenkuHoumen(senkuJyoho.getSenkuHoumen());
                }
            }
        }
        return map;
    }

    /**
     * JSE01801の結果を解析する。
     * <br>
     * 1行目: エラー情報、2行目: 件数、3行目以降: 「線区,方面1,方面2,線区ID1,線区ID2,ブックマーク済み(1/0)」
     */
    private JSE01801DTO analyzeJSE01801Csv(String csv) {
        // Same index layout as in DT00500: error at 1, count at 2, rows from 3. On error the
        // message is shown and the DTO is returned without rows.
        String[] rows = csv.split("\n");
        JSE01801DTO dto = new JSE01801DTO();
        dto.errorJoho = new ErrorJoho(rows[1]);
        if (dto.errorJoho.isError()) {
            CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
            return dto;
        }
        dto.count = Integer.parseInt(rows[2]);
        for (int i = 0; i < dto.count; i++) {
            dto.indexArea.add(new IndexArea(rows[3 + i]));
        }
        return dto;
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    /**
     * Empty because setActiveHeaderMenu hides the bookmark button in onCreate.
     */
    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }
}
