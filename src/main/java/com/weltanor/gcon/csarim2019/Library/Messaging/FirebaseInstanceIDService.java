/*
 * Keeps the server and the device in step when Firebase issues a new instance token.
 * onTokenRefresh reads the token and posts it to the registration endpoint along with the
 * previously stored token. It then writes the new token to the "_" preferences under "fbtoken".
 * The local database holds the token the server last accepted, so that value only advances when
 * the post succeeds.
 */
package com.weltanor.gcon.csarim2019.Library.Messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.SyncHttpClient;
import com.weltanor.gcon.csarim2019.Library.DatabaseHandler;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Získaný token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        //Získaný token pošle na server
        sendRegistrationToServer(refreshedToken);
        SharedPreferences preferences =  getSharedPreferences("_", MODE_PRIVATE);
        preferences.edit().putString("fbtoken", refreshedToken).apply();
    }

    private void sendRegistrationToServer(final String token) {
        SyncHttpClient client = new SyncHttpClient(false,80,443);
        final DatabaseHandler database = new DatabaseHandler(getApplicationContext());
        // Stays empty if reading the database fails; the request is still sent, with an empty
        // "old" value.
        String sOldToken = "";
        try {
            sOldToken = database.getToken();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", sOldToken);
        client.post("https://api.conference.example/registration.php" , params, new gConHttpResponseHandler(FirebaseInstanceIDService.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Stored only on success, so after a failed post the next refresh still
                    // reports the older accepted token as "old".
                    database.setToken(token);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
            }
        });
    }
}
