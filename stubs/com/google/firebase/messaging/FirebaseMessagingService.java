package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain stand-in of Firebase Cloud Messaging's FirebaseMessagingService (the push service is not
 * rebuilt here). Nothing calls it on its own: the start or a test creates the service and calls
 * onMessageReceived or onNewToken itself.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
