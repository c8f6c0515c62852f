/*
 * Callback for fetching user attributes: a UserAttributes object on success, else an error message
 * and status code through onFailGetUser.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.UserAttributes;

public interface OnUserAttributesApiListener {
    void onSuccessGetUserAttributes(UserAttributes entity);
    void onFailGetUser(String errorMessage, int statusCode);
}
