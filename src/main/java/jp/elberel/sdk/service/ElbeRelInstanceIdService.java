/*
 * When the instance ID token is refreshed, deletes the token held for the stored GCM sender ID and
 * then starts RegistrationIntentService. Nothing happens unless DeviceIdentity reports the device
 * as enabled and a sender ID has been saved under KEY_GCM_SENDER_ID.
 */
package jp.elberel.sdk.service;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

import jp.elberel.sdk.RegistrationIntentService;
import jp.elberel.sdk.manager.SharedPreferenceManager;
import jp.elberel.sdk.util.DeviceIdentity;

public class ElbeRelInstanceIdService extends InstanceIDListenerService {

    private final static String TAG = ElbeRelInstanceIdService.class.getCanonicalName();

    @Override
    public void onTokenRefresh() {

        // 有効でない場合は処理しない
        if (!DeviceIdentity.isEnabled(getApplicationContext())) return;

        // GCM送信者IDが取得できない場合は処理しない
        String gcmSenderId = SharedPreferenceManager.getInstance(getApplicationContext())
                .getString("KEY_GCM_SENDER_ID", null);
        // A missing preference gives null, so the sender ID must be saved beforehand.
        if (gcmSenderId == null) return;

        // トークン無効化
        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        try {
            instanceID.deleteToken(gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            e.printStackTrace();
            // If deleting the token fails, the stack trace is printed and
            // RegistrationIntentService is not started.
            return;
        }

        // サービスクラス起動
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
