/*
 * Delivers the UserAttributes result on success, or an error message and status code on failure.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.UserAttributes;

/**
 * Callback for sending user attributes.
 * */
public interface OnUserAttributesSendListener {
    void onSuccessSendUserAttribute(UserAttributes entity);
    void onFailSendUserAttribute(String errorMessage, int statusCode);
}
