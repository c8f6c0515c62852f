/*
 * Models the server reply for a user: Gson maps "result" to a ResultResponse and "user" to a Users
 * record, and the accessors only store and return fields. The flags and the device count are
 * Strings, while created_at and updated_at are longs. Nothing is parsed or checked here, and
 * missing keys leave null or 0.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * ユーザの結果レスポンス用のモデルクラス
 */
public class UsersResponse {

    @SerializedName("result")
    private ResultResponse mResult;
    /**
     * Holds one user object, not a list.
     */
    @SerializedName("user")
    private Users mUser;

    /**
     * Sdkサーバからの処理結果をセット
     *
     * @param result Sdkサーバからの処理結果
     */
    public void setResult(ResultResponse result) {
        mResult = result;
    }

    /**
     * ユーザ情報をセット
     *
     * @param user ユーザ
     */
    public void setUser(Users user) {
        mUser = user;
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
     * ユーザ情報を取得
     *
     * @return ユーザ
     */
    public Users getUser() {
        return mUser;
    }

    /**
     * Static nested so Gson can construct it without an outer UsersResponse.
     */
    public static class Users {
        @SerializedName("id")
        private String mId;
        /**
         * id and unique_code come from separate keys and are kept as received; this class does not
         * compare or check either.
         */
        @SerializedName("unique_code")
        private String mUniqueCode;
        @SerializedName("service_id")
        private String mServiceId;
        @SerializedName("is_active")
        private String mIsActive;
        /**
         * device_count is a String, so a JSON number such as 2 arrives as "2"; the caller must
         * parse it before doing arithmetic, and Integer.parseInt throws on non-numeric text.
         */
        @SerializedName("device_count")
        private String mDeviceCount;
        /**
         * Like is_active, this flag is raw text, so true or 1 from the server arrive as "true" or
         * "1".
         */
        @SerializedName("is_sum_target")
        private String mIsSumTarget;
        /**
         * Both timestamps stay 0 when absent, so 0 cannot be told apart from a missing key.
         */
        @SerializedName("created_at")
        private long mCreatedAt;
        @SerializedName("updated_at")
        private long mUpdatedAt;

        /**
         * ユーザ作成時のタイムスタンプを設定します。
         *
         * @param createdAt ユーザ作成時のタイムスタンプ
         */
        public void setCreatedAt(final long createdAt) {
            mCreatedAt = createdAt;
        }

        /**
         * ユーザに紐づくデバイスの台数を設定します。
         *
         * @param count ユーザに紐づくデバイスの台数
         */
        public void setDeviceCount(final String count) {
            mDeviceCount = count;
        }

        /**
         * ユーザのIDを設定
         *
         * @param id ユーザのID
         */
        public void setId(final String id) {
            mId = id;
        }

        /**
         * アクティブか否かを設定
         *
         * @param isActive アクティブか否か
         */
        public void setIsActive(final String isActive) {
            mIsActive = isActive;
        }

        public void setIsSumTarget(final String isSumTarget) {
            // Stores the flag text unchanged; getIsSumTarget returns the same string.
            mIsSumTarget = isSumTarget;
        }

        /**
         * サービスのIDを設定
         *
         * @param serviceId サービスのID
         */
        public void setServiceId(final String serviceId) {
            mServiceId = serviceId;
        }

        /**
         * 一意に識別ができるコードを設定します。
         *
         * @param code 一意に識別ができるコード
         */
        public void setUniqueCode(final String code) {
            mUniqueCode = code;
        }

        /**
         * ユーザ更新時のタイムスタンプを設定します。
         *
         * @param updatedAt ユーザ更新時のタイムスタンプ
         */
        public void setUpdatedAt(final long updatedAt) {
            mUpdatedAt = updatedAt;
        }

        /**
         * ユーザのIDを取得
         *
         * @return ユーザのID
         */
        public String getId() {
            return mId;
        }

        /**
         * 一意に識別ができるコードを取得
         *
         * @return 一意に識別ができるコード
         */
        public String getUniqueCode() {
            return mUniqueCode;
        }

        /**
         * サービスのIDを取得
         *
         * @return サービスのID
         */
        public String getServiceId() {
            return mServiceId;
        }

        /**
         * アクティブか否か
         *
         * @return アクティブか否か
         */
        public String getIsActive() {
            return mIsActive;
        }

        /**
         * ユーザに紐づくデバイスの台数を取得
         *
         * @return ユーザに紐づくデバイスの台数
         */
        public String getDeviceCount() {
            return mDeviceCount;
        }

        public String getIsSumTarget() {
            return mIsSumTarget;
        }

        /**
         * ユーザ作成時のタイムスタンプを取得
         *
         * @return ユーザー作成時のタイムスタンプ
         */
        public long getCreatedAt() {
            return mCreatedAt;
        }

        /**
         * ユーザ更新時のタイムスタンプを取得
         *
         * @return ユーザ更新時のタイムスタンプ
         */
        public long getUpdatedAt() {
            // Returns the long as parsed, or 0 if "updated_at" was missing.
            return  mUpdatedAt;
        }
    }
}
