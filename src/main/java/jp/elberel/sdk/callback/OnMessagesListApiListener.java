/*
 * Callback for a message-list request: a MessagesListResponse on success, else an error message
 * and status code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.MessagesListResponse;

public interface OnMessagesListApiListener {
    void onSuccessGetMessagesList(MessagesListResponse entity);
    void onFailGetMessagesList(String errorMessage, int statusCode);
}
