/*
 * Stand-in for Firebase's FirebaseMessagingService: Firebase is not served here. A plain service that receives
 * a new token and the push messages, which are delivered by calling these methods the way FCM would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
