/*
 * Holds the unread and total message counts that Gson reads from the "unread" and "total" keys;
 * unlike the sibling replies, it carries no "result" object.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * メッセージの数レスポンス用のモデルクラス
 */
public class MessagesCountResponse {

    /**
     * Both counts are ints that default to 0 when a key is missing, so a missing count reads the
     * same as zero.
     */
    @SerializedName("total")
    private int mTotal;
    @SerializedName("unread")
    private int mUnread;

    /**
     * Sdkサーバで管理しているメッセージの総数をセット
     *
     * @param total Sdkサーバで管理しているメッセージの総数
     */
    public void setTotal(int total) {
        mTotal = total;
    }

    /**
     * 未読のメッセージの総数をセット
     *
     * @param unread 未読のメッセージの総数
     */
    public void setUnread(int unread) {
        mUnread = unread;
    }

    /**
     * 未読のメッセージの総数を取得
     *
     * @return 未読のメッセージの総数
     */
    public int getUnread() {
        return mUnread;
    }

    /**
     * Sdkサーバで管理しているメッセージの総数を取得
     *
     * @return Sdkサーバで管理しているメッセージの総数
     */
    public int getTotal() {
        return mTotal;
    }
}
