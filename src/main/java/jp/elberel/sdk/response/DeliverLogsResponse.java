/*
 * Models the server reply for delivery logs: Gson fills one DeliverLogs record from "deliver_logs"
 * and a ResultResponse from "result". The outer setters and getters pass those two objects through
 * unchanged.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * 配信ログの結果レスポンス用のモデルクラス
 */
public class DeliverLogsResponse {

    /**
     * Despite the plural key, this field holds one object rather than a list.
     */
    @SerializedName("deliver_logs")
    private DeliverLogs mDeliverLogs;
    @SerializedName("result")
    private ResultResponse mResult;

    /**
     * 配信ログを設定
     *
     * @param deliverLogs 配信ログ
     */
    public void setDeliverLogs(DeliverLogs deliverLogs) {
        mDeliverLogs = deliverLogs;
    }

    /**
     * Sdkサーバからの処理結果をセット
     *
     * @param result Sdkサーバからの処理結果
     */
    public void setResult(ResultResponse result) {
        mResult = result;
    }

    /**
     * Sdkサーバからの処理結果を取得
     *
     * @return Sdkサーバからの処理結果
     */
    public ResultResponse getResult() {
        return mResult;
    }

    /**
     * 配信ログを取得
     *
     * @return 配信ログ
     */
    public DeliverLogs getDeliverLogs() {
        return mDeliverLogs;
    }

    /**
     * Gson fills these private fields by reflection, matching each field to the JSON key in its
     * annotation rather than to the field name.
     */
    public static class DeliverLogs {
        @SerializedName("user_id")
        private String mUserId;
        @SerializedName("message_id")
        private String mMessageId;
        @SerializedName("status")
        private String mStatus;
        /**
         * All the *_at values are longs, so each stays 0 when its key is absent from the reply.
         */
        @SerializedName("deliver_at")
        private long mDeliverAt;
        @SerializedName("reach_at")
        private long mReachAt;
        @SerializedName("boot_at")
        private long mBootAt;
        @SerializedName("action_at")
        private long mActionAt;
        @SerializedName("buy_at")
        private long mBuyAt;
        @SerializedName("updated_at")
        private long mUpdatedAt;
        @SerializedName("created_at")
        private long mCreatedAt;
    }
}
