/*
 * Callback for a message-count request: a MessagesCountResponse on success, else an error message
 * and status code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.MessagesCountResponse;

public interface OnMessagesCountApiListener {
    void onSuccessGetMessagesCount(MessagesCountResponse entity);
    void onFailGetMessagesCount(String errorMessage, int statusCode);
}
