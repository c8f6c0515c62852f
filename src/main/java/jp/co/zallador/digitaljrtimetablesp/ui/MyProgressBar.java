/*
 * Shows a non-cancelable dialog with a DT01200ProgressBar running from 0 to 100. The constructor
 * only stores the context. initDialog must be called before setProgress, because progressBar stays
 * null until initDialog inflates the layout, finds the bar and shows the dialog. colseDialog then
 * dismisses it.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT00500;

/**
 * DT01200用プログレスーバークラス<br>
 * <br>
 */
public class MyProgressBar extends Dialog { // <ここではインスタンスを呼んだだけじゃ動かないよ>
    /**
     * progressBar プログレスバー
     */
    private DT01200ProgressBar progressBar;

    /**
     * 親クラス
     */
    private Context context;

    /**
     * 生成された時に実行される。
     * @param context 親クラスのレイアウト
     * @param theme テーマ
     */
    public MyProgressBar(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setOnCancelListener(onCancelListener);
    }

    /**
     * 画面を初期化する<br>
     *
     * 各画面の初期化を行う。<br>
     * <br>
	 * @param isDialog ダイアログレイアウトのみ/ダイアログ+ヘッダレイアウト
     */
    public void initDialog(boolean isDialog) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // true picks the layout with a title bar, false the layout without one.
        View view = inflater.inflate(isDialog? R.layout.dt01200_dialog: R.layout.dt01200_dialog_no_title, null);
        // The title is replaced only when the context's class is exactly DT00500; a subclass does
        // not match because the classes are compared with ==.
        if (isDialog && context.getClass() == DT00500.class)
        {
            TextView dialogTitle = (TextView)view.findViewById(R.id.dialogUpdateTitle);
            dialogTitle.setText(R.string.dt01200_update_title_dt00500);
        }
        this.setContentView(view);
        // The back key does not close the dialog, so it stays up until colseDialog.
        this.setCancelable(false);
        // This lookup only works after setContentView above has installed the view.
        progressBar = (DT01200ProgressBar) findViewById(R.id.progressBar1); // 作り上げたダイアログからViewを取り出す
        progressBar.setIndeterminate(false); // 値を使ってプログレスバーの進度を変更する。
        // Progress values are percentages, from 0 to 100.
        progressBar.setMax(100); // 値を使ってプログレスバーの最大値を変更する。
        progressBar.setProgress(0);
        show();
    }

    /**
     * プログレスバーセッター
     * @param progress 現在のパーセンテージ
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * プログレスバーを閉じる
     */
    public void colseDialog()
    {
    	this.dismiss();
    }

    /**
     * プログレスバーが表示されているかの判断
     */
    @Override
    public boolean isShowing() {
    	if(super.isShowing()) {
    		return true;
    	} else {
    		return false;
		}
	}

    /**
     * キャンセル処理<br>
     * キャンセルを行う<br>
     */
    DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    };
}
