/*
 * Callback for a user request: a UsersResponse on success, else an error message and status code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.UsersResponse;

public interface OnUserApiListener {
    void onSuccessGetUser(UsersResponse entity);
    void onFailGetUser(String errorMessage, int statusCode);
}
