/*
 * Stand-in for play-services-gcm's GcmListenerService (not served here): a plain Service whose
 * subclass receives a downstream message in onMessageReceived. A test delivers a message by
 * calling onMessageReceived on the created service.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
