/*
 * Callback for a message-detail request: a MessagesResponse on success, else an error message and
 * status code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.MessagesResponse;

public interface OnMessagesDetailApiListener {
    void onSuccessGetMessageDetail(MessagesResponse entity);
    void onFailGetMessageDetail(String errorMessage, int statusCode);
}
