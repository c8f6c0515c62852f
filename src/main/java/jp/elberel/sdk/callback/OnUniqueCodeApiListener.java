/*
 * Callback for sending a unique code: a UsersResponse on success, else an error message and status
 * code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.UsersResponse;

public interface OnUniqueCodeApiListener {
    void onSuccessSendUniqueCode(UsersResponse entity);
    void onFailSendUniqueCode(String errorMessage, int statusCode);
}
