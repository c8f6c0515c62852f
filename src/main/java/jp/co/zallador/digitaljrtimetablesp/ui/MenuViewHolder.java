/*
 * Keeps the button of one menu row for a RecyclerView, looked up once when the holder is built so
 * that binding code can reuse it.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * メニューアイテムビューホルダークラス<br>
 * <br>
 */
public class MenuViewHolder extends RecyclerView.ViewHolder {

    /**
    * ボタン
    */
    private Button button;

    /**
     * MenuViewHolder
     * メニューアイテムビューホルダークラス<br>
     * ［引数］<br>
     *     引数itemView 対象view<br>
     * ［説明］<br>
     *     コンストラクタを呼ぶ。<br>
     */
    public MenuViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain a Button with id btn; the getter returns it typed as a
        // TextView.
        button = (Button) itemView.findViewById(R.id.btn);
    }

    /* ********************************************************* */
    //  getter
    /* ********************************************************* */

    /**
     * ゲッター
     * @return button
     */
    public TextView getButton() { return button; }
}
