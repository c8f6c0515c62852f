/*
 * Models the server reply for an activity log as a plain data holder that Gson fills from JSON.
 * The top level pairs one ActivityLogs record under "activity_log" with a ResultResponse under
 * "result". Each private field is bound to its JSON key by a SerializedName annotation, so Gson
 * reads and writes the fields directly, and the setters and getters only pass values through
 * unchanged. No field is validated or converted here. A key missing from the JSON leaves its field
 * null, or 0 for the long timestamps.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * アクティビティログの結果レスポンス用のモデルクラス
 */
public class ActivityLogsResponse {

    /**
     * Holds a single record, not a list; a JSON array under this key makes Gson fail to parse the
     * reply, because it expects an object for this field type.
     */
    @SerializedName("activity_log")
    private ActivityLogs mActivityLog;
    /**
     * Carries the same ResultResponse shape as the other replies in this package, with the message
     * and status code both kept as strings.
     */
    @SerializedName("result")
    private ResultResponse mResult;

    /**
     * アクティビティログ情報をセットします。
     *
     * @param activityLog アクティビティログ情報
     */
    public void setActivityLog(ActivityLogs activityLog) {
        // Stores the reference as given; passing null clears the log, and getActivityLog then
        // returns null.
        mActivityLog = activityLog;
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
     * アクティビティログを取得
     *
     * @return アクティビティログ
     */
    public ActivityLogs getActivityLog() {
        return mActivityLog;
    }

    /**
     * Static nested so Gson can construct it without an enclosing ActivityLogsResponse instance;
     * it mirrors the object under "activity_log" field by field.
     */
    public static class ActivityLogs {
        @SerializedName("application_id")
        private String mApplicationId;
        @SerializedName("user_id")
        private String mUserId;
        @SerializedName("message_id")
        private String mMessageId;
        /**
         * created_at and timestamp are separate keys stored as long; an absent key leaves 0, so a
         * caller cannot tell a missing value from a real zero.
         */
        @SerializedName("created_at")
        private long mCreatedAt;
        @SerializedName("timestamp")
        private long mTimestamp;
        @SerializedName("mesh")
        private String mMesh;
        /**
         * The JSON key differs from the field name: the value under "activity_number" is what
         * setType and getType expose, so renaming the key string changes what the type accessors
         * return.
         */
        @SerializedName("activity_number")
        private String mType;
        @SerializedName("session_id")
        private String mSessionId;
        /**
         * The status is kept as raw text; no set of allowed values is checked in this class.
         */
        @SerializedName("status")
        private String mActivityStatus;

        /**
         * アクティビティログのステータスを設定します。
         *
         * @param status アクティビティログのステータス
         */
        public void setActivityStatus(final String status) {
            mActivityStatus = status;
        }

        /**
         * アプリケーションのIDを設定
         *
         * @param applicationId アプリケーションID
         */
        public void setApplicationId(final String applicationId) {
            mApplicationId = applicationId;
        }

        /**
         * 登録日時のタイムスタンプを設定します。
         *
         * @param createdAt 登録日時のタイムスタンプ
         */
        public void setCreatedAt(final long createdAt) {
            mCreatedAt = createdAt;
        }

        /**
         * 配信の変化した箇所を設定します。
         *
         * @param status 配信の変化した箇所
         */
        public void setMesh(final String status) {
            mMesh = status;
        }

        /**
         * メッセージのIDを設定します。
         *
         * @param messageId メッセージのID
         */
        public void setMessageId(final String messageId) {
            mMessageId = messageId;
        }

        /**
         * セッションのIDを設定します。
         *
         * @param sessionId セッションのID
         */
        public void setSessionId(final String sessionId) {
            mSessionId = sessionId;
        }

        /**
         * タイムスタンプを設定します。
         *
         * @param timestamp タイムスタンプ
         */
        public void setTimestamp(final long timestamp) {
            mTimestamp = timestamp;
        }

        /**
         * アクティビティログのタイプを設定します。
         *
         * @param type アクティビティのタイプ
         */
        public void setType(final String type) {
            mType = type;
        }

        /**
         * ユーザのIDを設定
         *
         * @param userId ユーザID
         */
        public void setUserId(final String userId) {
            // Like every setter here, stores the value without trimming or null checks, so
            // whatever is passed comes back unchanged from the matching getter.
            mUserId = userId;
        }

        /**
         * アプリケーションのIDを取得
         *
         * @return アプリケーションのID
         */
        public String getApplicationId() {
            return mApplicationId;
        }

        /**
         * ユーザのIDを取得
         *
         * @return ユーザーのID
         */
        public String getUserId() {
            return mUserId;
        }

        /**
         * タイムスタンプを取得
         *
         * @return タイムスタンプ
         */
        public long getTimestamp() {
            return mTimestamp;
        }

        /**
         * 配信の変化した箇所を取得
         *
         * @return 配信の変化した箇所
         */
        public String getMesh() {
            return mMesh;
        }

        /**
         * アクティビティログのタイプを取得
         *
         * @return アクティビティログのタイプ
         */
        public String getType() {
            return mType;
        }

        /**
         * アクティビティログのステータスを取得
         *
         * @return アクティビティログのステータス
         */
        public String getActivityStatus() {
            return mActivityStatus;
        }

        /**
         * セッションのIDを取得
         *
         * @return セッションID
         */
        public String getSessionId() {
            return mSessionId;
        }

        /**
         * 登録日時のタイムスタンプを取得
         *
         * @return 登録日時のタイムスタンプ
         */
        public long getCreatedAt() {
            return mCreatedAt;
        }

        /**
         * メッセージのIDを取得
         *
         * @return メッセージのID
         */
        public String getMessageId() {
            return mMessageId;
        }
    }
}
