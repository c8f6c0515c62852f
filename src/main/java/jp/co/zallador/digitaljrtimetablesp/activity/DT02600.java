/*
 * Lets the user pick the lines whose operation info they want. onCreate asks for the JSE02600 CSV,
 * parses it into "areaId,companyId,lineName" entries, shows the names in a multiple-choice list,
 * and ticks entries already stored in the setting file. Each tap rewrites the whole stored value
 * as the checked entries joined by "|". lineInfos is shared by onCreate and saveLines, so list
 * position i and lineInfos[i] refer to the same line. One usage-history record is appended on each
 * creation.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE02600DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * 運行情報路線登録画面
 * <br>
 * 運行情報を見る路線を選び、「地方ID,会社ID,路線名|…」の形で保存する (DT01100、メニューの運行情報ボタンが読む)。
 */
public class DT02600 extends BaseActivity {

    private ListView listView;

    /**
     * 登録できる路線 (「地方ID,会社ID,路線名」)
     */
    private String[] lineInfos = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt02600);
        setHeaderTitle(R.string.title_dt02600);
        setActiveHeaderMenu(true, false, true, false, false);
        setBtnSettingVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.dt02600_listView);

        // When the reply is an error or its line list is empty, lineInfos stays the empty array,
        // so the list shows no rows and nothing is ticked.
        JSE02600DTO dto = analyzeJSE02600Csv(CommonUtility.loadCsv("target=JSE02600"));
        if (!dto.errorJoho.isError() && CommonUtility.isNotEmpty(dto.flag)) {
            lineInfos = dto.flag.split("\\|");
        }

        String[] lineNames = new String[lineInfos.length];
        for (int i = 0; i < lineInfos.length; i++) {
            // The name is the third comma field, for example "1,2,Yamanote" gives "Yamanote". An
            // entry with fewer than two commas throws ArrayIndexOutOfBoundsException here.
            lineNames[i] = lineInfos[i].split(",", -1)[2];
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, lineNames));

        // 登録済みの路線にチェックを付ける
        List<String> savedLines = Arrays.asList(CommonUtility.getStrProperty(this,
                R.string.Comm_DT02600_Setting_File, getString(R.string.dt02600_unkou_line_info))
                .split("\\|"));
        // Matching compares whole entry strings, so a stored line is ticked only when its area ID,
        // company ID and name all equal those in the reply.
        for (int i = 0; i < lineInfos.length; i++) {
            listView.setItemChecked(i, savedLines.contains(lineInfos[i]));
        }

        // In CHOICE_MODE_MULTIPLE the ListView toggles the tapped row before calling this
        // listener, so saveLines reads the new check state.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveLines();
            }
        });

        // 利用履歴に記録
        saveRiyoHistory();
    }

    /**
     * チェックした路線を一覧の順に保存する。
     */
    private void saveLines() {
        // The stored order follows lineInfos, not the order of the taps. With nothing checked, an
        // empty list is passed to connect.
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < lineInfos.length; i++) {
            if (listView.isItemChecked(i)) {
                lines.add(lineInfos[i]);
            }
        }
        CommonUtility.setStrProperty(this, R.string.Comm_DT02600_Setting_File,
                getString(R.string.dt02600_unkou_line_info), CommonUtility.connect("|", lines));
    }

    private void saveRiyoHistory() {
        String[] param = new String[2];
        // Appended with MODE_APPEND, so earlier history records are kept. The record holds the
        // screen ID query and the current date from getCurrentFormatDate2.
        param[0] = "gamenid" + "=" + "DT02600" + "&" + "os_type" + "=" + "4";
        param[1] = CommonUtility.getCurrentFormatDate2();
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, param, Context.MODE_APPEND);
    }

    /**
     * JSE02600の結果を解析する。
     * <br>
     * 1行目: エラー情報、2行目: 登録できる路線「地方ID,会社ID,路線名|…」
     */
    private JSE02600DTO analyzeJSE02600Csv(String csv) {
        // Row index 0 is never read. Index 1 holds the "code,message" error line and index 2 holds
        // the line list. A reply with fewer than two rows throws here.
        String[] rows = csv.split("\n");
        JSE02600DTO dto = new JSE02600DTO();
        dto.errorJoho = new ErrorJoho(rows[1]);
        // On error, flag is left null. onCreate tests isError before it reads flag.
        if (dto.errorJoho.isError()) {
            CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
            return dto;
        }
        // 路線が無い場合は2行目が空で、splitで落ちる
        dto.flag = rows.length > 2 ? rows[2] : "";
        return dto;
    }

    @Override
    protected void onClickBack() {
        // The back button closes the screen. The bookmark and setting handlers below do nothing.
        finish();
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
    }
}
