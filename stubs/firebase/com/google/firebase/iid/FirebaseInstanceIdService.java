/*
 * Stand-in for Firebase's FirebaseInstanceIdService: Firebase is not served here. A plain service whose
 * onTokenRefresh the app overrides; whoever refreshes the token calls it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
