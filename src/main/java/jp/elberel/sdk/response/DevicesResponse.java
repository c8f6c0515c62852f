/*
 * Models the server reply for a device record: Gson maps "result" to a ResultResponse and "device"
 * to a Devices object, and each accessor pair only stores or returns its field. Every Devices
 * field, including the versions and the active flag, is a String, so nothing here parses numbers
 * or validates values. Keys missing from the JSON leave nulls.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * 端末情報の結果レスポンス用のモデルクラス
 */
public class DevicesResponse {

    /**
     * Same ResultResponse shape as the other replies in this package.
     */
    @SerializedName("result")
    private ResultResponse mResult;
    @SerializedName("device")
    private Devices mDevice;

    /**
     * 端末情報を設定します。
     *
     * @param device 端末情報
     */
    public void setDevice(Devices device) {
        mDevice = device;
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
     * 端末情報を取得
     *
     * @return 端末情報
     */
    public Devices getDevice() {
        return mDevice;
    }

    /**
     * Static nested so Gson can build it without an outer instance; the annotations tie fields to
     * snake_case keys, so renaming a field is harmless but changing a key string leaves that field
     * null for the existing JSON.
     */
    public static class Devices {

        @SerializedName("id")
        private String mId;
        @SerializedName("device_type")
        private String mDeviceType;
        /**
         * The token is stored exactly as received; nothing in this class checks its format or
         * length.
         */
        @SerializedName("device_token")
        private String mDeviceToken;
        /**
         * The version fields are strings, so comparing them as text orders "1.10" before "1.9";
         * numeric ordering needs parsing by the caller.
         */
        @SerializedName("os_version")
        private String mOsVersion;
        @SerializedName("app_version")
        private String mAppVersion;
        @SerializedName("sdk_version")
        private String mSdkVersion;
        @SerializedName("application_id")
        private String mApplicationId;
        @SerializedName("user_id")
        private String mUserId;
        /**
         * is_active is a String rather than a boolean, so a JSON true arrives as the text "true"
         * and a number such as 1 as "1"; callers must compare against the literal the server
         * sends.
         */
        @SerializedName("is_active")
        private String mIsActive;

        /**
         * アプリケーションのバージョンを設定します。
         *
         * @param version アプリケーションのバージョン
         */
        public void setAppVersion(final String version) {
            mAppVersion = version;
        }

        /**
         * アプリケーションIDを設定
         *
         * @param applicationId アプリケーションID
         */
        public void setApplicationId(final String applicationId) {
            mApplicationId = applicationId;
        }

        /**
         * 端末のトークンを設定します。
         *
         * @param deviceToken 端末のトークン
         */
        public void setDeviceToken(final String deviceToken) {
            mDeviceToken = deviceToken;
        }

        /**
         * 端末のタイプを設定します。
         *
         * @param type 端末のタイプ
         */
        public void setDeviceType(final String type) {
            mDeviceType = type;
        }

        /**
         * 端末のIDを設定
         *
         * @param id 端末のID
         */
        public void setId(final String id) {
            mId = id;
        }

        /**
         * Takes the same raw text that getIsActive returns, with no conversion either way.
         */
        public void setIsActive(final String isActive) {
            mIsActive = isActive;
        }

        /**
         * 端末のOSのバージョンを設定します。
         *
         * @param version 端末のOSのバージョン
         */
        public void setOsVersion(final String version) {
            mOsVersion = version;
        }

        /**
         * SDKのバージョンを設定します。
         *
         * @param version SDKのバージョン
         */
        public void setSdkVersion(final String version) {
            mSdkVersion = version;
        }

        /**
         * ユーザーIDを設定します。
         *
         * @param userId ユーザーID
         */
        public void setUserId(final String userId) {
            mUserId = userId;
        }

        /**
         * 端末のIDを取得
         *
         * @return 端末のID
         */
        public String getId() {
            return mId;
        }

        /**
         * 端末のタイプを取得
         *
         * @return 端末のタイプ
         */
        public String getDeviceType() {
            return mDeviceType;
        }

        /**
         * 端末のトークンを取得
         *
         * @return 端末のトークン
         */
        public String getDeviceToken() {
            return mDeviceToken;
        }

        /**
         * 端末のOSのバージョンを取得
         *
         * @return 端末のOSのバージョン
         */
        public String getOsVersion() {
            return mOsVersion;
        }

        /**
         * アプリケーションのバージョンを取得
         *
         * @return アプリケーションのバージョン
         */
        public String getAppVersion() {
            return mAppVersion;
        }

        /**
         * SDKのバージョンを取得
         *
         * @return SDKのバージョン
         */
        public String getSdkVersion() {
            return mSdkVersion;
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
         * ユーザーIDを取得
         *
         * @return ユーザーID
         */
        public String getUserId() {
            return mUserId;
        }

        public String getIsActive() {
            // Returns the text exactly as parsed, or null if the key was absent.
            return mIsActive;
        }
    }
}
