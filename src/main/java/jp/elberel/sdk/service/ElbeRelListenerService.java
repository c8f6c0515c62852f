/*
 * Receives GCM messages and hands every message to GcmListenerService's own handling, doing no
 * processing of its own.
 */
package jp.elberel.sdk.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class ElbeRelListenerService extends GcmListenerService {

    private static final String TAG = ElbeRelListenerService.class.getCanonicalName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
    }
}
