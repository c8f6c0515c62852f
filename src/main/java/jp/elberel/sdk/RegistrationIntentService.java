/*
 * Obtains a GCM registration token on IntentService's worker thread and sends it to the device
 * endpoint. Nothing happens until DeviceIdentity reports the SDK as initialized. A token is
 * fetched only when GCM is enabled in preferences. A stored device ID selects PUT, otherwise POST.
 * A successful response stores the returned device ID, so the next run updates rather than
 * registers again. A failed request is saved into BatchQueue for ElbeRelBatchService to replay.
 */
package jp.elberel.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;

import jp.elberel.sdk.api.ApiRequest;
import jp.elberel.sdk.api.DevicesRequest;
import jp.elberel.sdk.device.DeviceIdentity;
import jp.elberel.sdk.manager.SharedPreferenceManager;
import jp.elberel.sdk.response.DevicesResponse;

public final class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * Passed to IntentService, which uses it to name its worker thread.
     */
    private static final String SERVICE_NAME =RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            Context context = getApplicationContext();
            // SDKが初期化済みか検証
            if(!DeviceIdentity.isInitialized(context)) {
                Log.i(TAG, "ElbeRel not initialized");
                return;
            }

            SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(getApplicationContext());
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = prefs.getString("KEY_GCM_SENDER_ID", null);
            boolean isSend = false;
            String token;

            // GCM設定が有効な場合はトークンを取得
            boolean isGcmEnable = prefs.getBoolean("KEY_IS_GCM_ENABLED", false);
            String deviceId = prefs.getString("KEY_DEVICE_ID", null);
            if(isGcmEnable) {

                // getToken blocks on the network, which is allowed here because onHandleIntent
                // runs off the main thread. Its IOException ends up in the catch below.
                token = instanceID.getToken(senderId, "GCM", null);

                // デバイスIDが設定されている場合はupdate
                isSend = deviceId != null;

                // プリファレンスに保存
                prefs.putString("KEY_GCM_TOKEN", token);
            }
            else {
                // デバイスIDが設定されている場合はupdate
                isSend = deviceId != null;

                // With GCM disabled, the device body is built with a null token.
                token = null;
            }

            Log.i(TAG, "token : " + token);
            registerDevice(token, isSend);

        } catch (Exception e) {
            // Failures before registerDevice are only logged and never queued, so they are retried
            // only on the next service start.
            Log.e(TAG, "Fail to get token : " + e.getMessage());
        }
    }

    /**
     * デバイストークンをファネルプッシュサーバーに送信します
     */
    private void registerDevice(String token, boolean isSend) {

        // 新規登録はPOST、更新はPUT
        int method = isSend ? Request.Method.PUT : Request.Method.POST;
        //プリファレンスマネージャ
        final SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(getApplicationContext());

        // The body is built from the token here. The error path rebuilds it separately rather than
        // reusing this one.
        DevicesRequest request =
                RequestFactory.createDevicesRequest(getApplicationContext(), method,  RequestFactory.createDevicesBody(getApplicationContext(), token),
                        new Response.Listener() {
                            @Override
                            public void onResponse(final Object response) {
                                // The cast relies on the factory producing responses of type
                                // DevicesResponse.
                                handleDevicesResponse((DevicesResponse) response);
                            }
                            public void handleDevicesResponse(DevicesResponse response) {
                                final DevicesResponse.Devices device = response.getDevice();
                                // Without a device in the response the stored ID is unchanged, so
                                // a device that was never registered will POST again next time.
                                if(device == null) {
                                    return;
                                }
                                // Storing the ID makes the next run send PUT.
                                prefs.putString("KEY_DEVICE_ID", device.getId());
                                Log.i(TAG, "Successfully send devices");
                            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The queued item reuses the same method and token captured by this call,
                        // with headers built at failure time.
                        Log.e(TAG, "Failed to post Device Token. Putting into queue...");

                        // キューに入れる
                        QueueItem queueItem = new QueueItem(
                                method,
                                // URL
                                DevicesRequest.buildUrl(getApplicationContext(), 1),
                                // RESPONSE
                                DevicesResponse.class,
                                // HEADERS
                                ApiRequest.createHeaders(getApplicationContext()),
                                // Body
                                RequestFactory.createDevicesBody(getApplicationContext(), token),
                                1
                        );
                        // Persisted for ElbeRelBatchService, which removes it only after a
                        // successful resend.
                        BatchQueue.getInstance(getApplicationContext()).add(queueItem);
                    }
                }
        );

        // Uses the queue from RequestQueueProvider, not ElbeRel's. Volley's start stops any
        // running dispatchers first, so calling it on every registration restarts them.
        RequestQueue queue = RequestQueueProvider.getInstance().getRequestQueue(getApplicationContext());
        queue.add(request);
        queue.start();

    }

}
