/*
 * Callback for a devices request: a DevicesResponse on success, else an error message and status
 * code.
 */
package jp.elberel.sdk.callback;

import jp.elberel.sdk.response.DevicesResponse;

public interface OnDevicesApiListener {
    void onSuccessGetDevices(DevicesResponse entity);
    void onFailGetDevices(String errorMessage, int statusCode);
}
