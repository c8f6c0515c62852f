package jp.co.zallador.digitaljrtimetablesp.ui;

/**
 * スライドメニューアイテムクラス<br>
 * <br>
 */
public class MenuFragmentItem {

    /**
     * 文字列用
     */
    private String id;

    /**
     * 画像パス
     */
    private String drawable;

    /**
     * MenuFragmentItem
     * スライドメニューアイテムクラス
     * ［説明］
     *     コンストラクタ。
     */
    public MenuFragmentItem(String id, String drawable) {
        // Both values are stored as passed, without null checks; the getters return the same
        // strings.
        this.id = id;
        this.drawable = drawable;
    }

    /* ********************************************************* */
    //  getter
    /* ********************************************************* */

    /**
     * ゲッター
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * ゲッター
     * @return drawable
     */
    public String getDrawable() {
        return drawable;
    }
}
