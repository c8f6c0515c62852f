/*
 * Holds the outcome the server attaches to each reply in this package: a message and a status
 * code, which Gson reads from "message" and "status_code".
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * サーバから返却される結果のレスポンス用モデルクラス
 */
public class ResultResponse {

    @SerializedName("message")
    private String mMessage;
    /**
     * The status code is a String, so a JSON number such as 200 arrives as the text "200" and must
     * be compared as text.
     */
    @SerializedName("status_code")
    private String mStatusCode;

    /**
     * Sdkサーバの処理結果メッセージをセット
     *
     * @param message Sdkサーバの処理結果メッセージ
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Sdkサーバの処理結果のステータスコードを持つメッセージをセット
     *
     * @param statusCode Sdkサーバの処理結果のステータスコードを持つメッセージ
     */
    public void setStatusCode(String statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Sdkサーバの処理結果メッセージを取得
     *
     * @return Sdkサーバの処理結果メッセージ
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Sdkサーバの処理結果のステータスコードを持つメッセージを取得
     *
     * @return Sdkサーバの処理結果のステータスコードを持つメッセージ
     */
    public String getStatusCode() {
        return mStatusCode;
    }
}
