/*
 * Models the server reply for one message. Gson fills "message" with the same MessageSummary type
 * used in list replies, so the read flag and getFormatDeliverAtString behave identically, and
 * fills "result" with a ResultResponse.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * メッセージ情報の結果レスポンス用のモデルクラス
 */
public class MessagesResponse {

    @SerializedName("result")
    private ResultResponse mResult;
    /**
     * Null when the "message" key is absent, so callers check it before formatting the delivery
     * time.
     */
    @SerializedName("message")
    private MessagesListResponse.MessageSummary mMessage;

    /**
     * メッセージ情報を設定します。
     *
     * @param message メッセージ情報
     */
    public void setMessage(MessagesListResponse.MessageSummary message) {
        mMessage = message;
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
     * メッセージ情報を取得
     *
     * @return メッセージ情報
     */
    public MessagesListResponse.MessageSummary getMessage() {
        return mMessage;
    }
}
