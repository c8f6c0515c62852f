/*
 * Lets the user rename one saved bookmark. onCreate fills the view from the Intent extras sent by
 * DT01300 and wires the button; the button runs editTextCheck and calls changeBookmark only if the
 * check passes. changeBookmark reads the bookmark file through getBoomarkData and finds the row
 * whose fields 4 and 3 equal the date and info extras. It rewrites that row's name, also updates
 * the top-screen setting when flag_top is "true", writes the list back and returns to DT01300 with
 * the extra "DT01301"="Edit". Each creation of the screen appends one usage record to the history
 * file.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * DT01301画面
 * @brief ブックマーク編集画面クラスです。
 */
public class DT01301 extends BaseActivity {
    private TextView dateV; // 日付
    private TextView typeV; // 列車種別名
    private TextView briefV; // 概略情報
    private EditText nameV; // ブックマーク名称
    private Button button; // 登録・編集ボタン
    /**
     * Compared with field 4 of each bookmark row to find the row being edited.
     */
    private String date; // 日付（時刻固定表記）
    /**
     * Compared with field 3 of each bookmark row; together with date it selects the row to rename.
     */
    private String info; // 詳細情報（かつDB：主キー）
    private String brief; // 概略情報
    private String typeName; // 列車種別名
    /**
     * Must arrive as an extra, because changeBookmark calls equals on it and only the exact string
     * "true" updates the top-screen copy.
     */
    private String flag_top; // TOP画面表示に設定するかのフラグ。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt01301);
        setBtnBookmarkVisibility(View.INVISIBLE);
        setHeaderTitle(R.string.title_dt01300);

        dateV = (TextView) findViewById(R.id.dt01301_date);
        typeV = (TextView) findViewById(R.id.dt01301_type);
        briefV = (TextView) findViewById(R.id.dt01301_brief);
        nameV = (EditText) findViewById(R.id.dt01301_name);
        button = (Button) findViewById(R.id.dt01301_button);

        Intent intent = getIntent();
        String name = intent.getStringExtra("title"); // ブックマーク編集元のブックマーク名称。
        date = intent.getStringExtra("date"); // ブックマーク編集元の日付（時刻固定）。
        String datef = intent.getStringExtra("datef"); // ブックマーク編集元の日付formatter。（表示用）
        typeName = intent.getStringExtra("typeName"); // ブックマーク編集元の列車種別名。
        String type = intent.getStringExtra("type"); // ブックマーク編集元の列車種別名（略称）。
        String color = intent.getStringExtra("color"); // ブックマーク編集元の列車種別色。（文字色）
        info = intent.getStringExtra("info"); // ブックマーク編集元のブックマークの詳細情報。
        brief = intent.getStringExtra("brief"); // ブックマーク編集元のブックマークの概略情報。
        flag_top = intent.getStringExtra("flag_top");

        dateV.setText(datef); // Viewに日付セット
        typeV.setText(type); // Viewに列車種別セット
        // color must be a string that Color.parseColor accepts, such as "#RRGGBB"; a malformed
        // value throws IllegalArgumentException and onCreate stops here.
        typeV.setTextColor(Color.parseColor(color)); // Viewに列車種別文字色セット
        briefV.setText(brief); // Viewに概略情報セット
        nameV.setText(name); // Viewにブックマーク名称セット

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the check fails, the dialog shown inside editTextCheck is the only feedback
                // and nothing is saved.
                boolean rc = editTextCheck(); // ブックマーク名称登録・編集チエック。
                if( rc ) // OKの場合
                    changeBookmark(); // 登録/編集処理
            }
        });

        this.saveRiyoHistory();

        setActiveHeaderMenu(true, false, true, false, false);

        // Back handling for the header image, set after the base layout has been inflated by
        // super.onCreate.
        imvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                // Reuses the incoming Intent, so every extra received from DT01300 travels back
                // along with the Edit marker; finish then removes this screen from the stack.
                Intent intent = getIntent();
                intent.putExtra("DT01301", "Edit");
                intent.setClass(DT01301.this, DT01300.class);
                startActivity(intent); // DT01300画面へ遷移
                DT01301.this.finish();
            }
        });
    }

    /**
     *ログ情報出力
     */
    private void saveRiyoHistory() {
        // Builds the fixed string gamenid=DT01301&os_type=4, stored with the current formatted
        // time as one two-field record appended to the usage-history file.
        StringBuilder builder = new StringBuilder();
        builder.append("gamenid");
        builder.append("=");
        builder.append("DT01301");
        builder.append("&");
        builder.append("os_type");
        builder.append("=");
        builder.append("4");

        String[] strAry = new String[] { builder.toString(),
                CommonUtility.getCurrentFormatDate2() };

        Log.v("DT01301RIYO", builder.toString());

        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, strAry,
                MODE_APPEND);
    }

    /**
     * ブックマーク名称登録・編集チエック
     * @return 成功 : true; 失敗 : false;
     * @brief 'ブックマーク名称'の入力チエックを行います。
     */
    private boolean editTextCheck() {
        boolean rc = true;
        String str = nameV.getText().toString().replaceAll("　", "");
        // ブックマーク名称入力なしの場合
        if( !CommonUtility.isNotEmpty(str) ) {
            rc = false; // リターンコードを設定
            final AlertDialog.Builder maxLineCancelAlert = new AlertDialog.Builder(this);
            maxLineCancelAlert.setMessage(getString(R.string.Message_M0016));
            // The dialog cannot be closed with the back key; its OK button only dismisses it and
            // leaves the entered text in place for correction.
            maxLineCancelAlert.setCancelable(false);
            maxLineCancelAlert.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                            dlg.dismiss();
                        }
                    });

            maxLineCancelAlert.create().show();
        }
        return rc;
    }

    /**
     * 登録/編集処理
     */
    private void changeBookmark() {
        int i;
        // Full-width spaces are stripped only for the check in editTextCheck, so the saved name
        // is the text as entered.
        String name = nameV.getText().toString(); // Viewからブックマーク名称を取得
        List<String[]> strAry = this.getBoomarkData(); // ブックマークデータを読み込む。
        for(i = 0; i < strAry.size(); i++) {
            // 編集対象のデータを見つけたらリスト内のデータを変更する。
            String str[] = strAry.get(i);
            // A row matches only when both date and info equal the received values. The break
            // means only the first match changes; if nothing matches, the list is written back
            // with no name changed.
            if( date.equals(str[4]) && info.equals(str[3]) ) {
                // Line breaks are escaped before saving; for example "Home\nWork" is stored as
                // "Home%0aWork".
                str[0] = name.replaceAll("\n", "%0a");
                strAry.set(i, str);
                if ( flag_top.equals("true") ) { // 編集項目がTOP画面に表示されている場合
                    // The top-screen setting keeps its own copy of the bookmark as the five fields
                    // joined with commas, so it is overwritten with the edited row to keep both in
                    // step.
                    CommonUtility.setStrProperty(DT01301.this, R.string.Comm_Top_Setting_File,
                            this.getString(R.string.Comm_Top_bookmark),
                            TextUtils.join(",", str));
                }
                break;
            }
        }
        // 変更したリストをファイルに書き込む。
        CommonUtility.writeFile(this, R.string.Comm_BOOKMARK_File,
                strAry, MODE_PRIVATE);

        // After the bookmark file has been written with MODE_PRIVATE, a fresh Intent carries only
        // the Edit marker back to DT01300, not the extras this screen received.
        Intent intent = new Intent();
        intent.setClass(DT01301.this, DT01300.class);
        intent.putExtra("DT01301", "Edit");
        startActivity(intent); // DT01300画面へ遷移
        DT01301.this.finish();
    }

    /**
     * ブックマークデータをファイルから読み込む。
     * @return List<String[]> ブックマークデータ
     * @brief ブックマークファイルの各行の先頭5項目をリストにセットする。
     */
    private List<String[]> getBoomarkData() {
        List<String[]> boomarklist = new ArrayList<String[]>();
        // ブックマークDT
        List<String[]> strlist = CommonUtility.readFileLst(
                DT01301.this, R.string.Comm_BOOKMARK_File);
        // An empty file gives an empty list, and changeBookmark then writes that empty list back.
        if(strlist.size() != 0){
            for (Integer i = 0; i < strlist.size(); i++) {
                // Each row read must have at least five fields. Only fields 0 to 4 are copied, so
                // every array in the returned list has exactly five entries.
                String str[] = new String[5];
                str[0] = strlist.get(i)[0];
                str[1] = strlist.get(i)[1];
                str[2] = strlist.get(i)[2];
                str[3] = strlist.get(i)[3];
                str[4] = strlist.get(i)[4];
                boomarklist.add(str);
            }
        }
        return boomarklist;
    }

    @Override
    protected void onClickBack() {
        // Same extras as the header back image, but without finish, so this screen stays on the
        // stack beneath DT01300.
        Intent intent = getIntent();
        intent.putExtra("DT01301", "Edit");
        intent.setClass(DT01301.this, DT01300.class);
        startActivity(intent);
    }

    @Override
    protected void onClickSetting() {
        // Opens the settings screen DT00300 with the Edit marker and leaves this screen in place.
        Intent intent = new Intent();
        intent.putExtra("DT01301", "Edit");
        intent.setClass(DT01301.this, DT00300.class);
        startActivity(intent);
    }

    /**
     * The bookmark button is made invisible in onCreate, so this handler does nothing.
     */
    @Override
    protected void onClickBookmark() {
    }


}
