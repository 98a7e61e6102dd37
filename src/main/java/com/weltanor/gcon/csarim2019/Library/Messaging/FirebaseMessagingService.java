/*
 * Receives Firebase Cloud Messaging callbacks and turns notification messages into in-app
 * feedback. onMessageReceived routes on the notification's click action. Chat and support messages
 * play a short sound, then either refresh the open screen through a static writeMe() call on the
 * main thread or fall back to a local "gConData" broadcast. News messages show a snackbar that
 * opens the News screen. New tokens go to the same "_" preferences key that getStoredToken reads.
 */
package com.weltanor.gcon.csarim2019.Library.Messaging;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.gcon.csarim2019.Activities.Networking.messages;
import com.weltanor.gcon.csarim2019.Activities.News;
import com.weltanor.gcon.csarim2019.Activities.SendFeedback;
import com.weltanor.gcon.csarim2019.Library.SnackbarWrapper;
import com.weltanor.gcon.csarim2019.R;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Set in onCreate, which runs before any message callback, and used for the "gConData" local
     * broadcasts.
     */
    private LocalBroadcastManager broadcaster;
    private Context mContext;

    @Override
    public void onCreate() { broadcaster = LocalBroadcastManager.getInstance(this); }

    /* Přepsání získání tokenu
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SharedPreferences preferences =  getSharedPreferences("_", MODE_PRIVATE);
        // Shares the "_" file and "fbtoken" key with the instance-ID service, so the stored value
        // is whichever callback wrote last.
        preferences.edit().putString("fbtoken", s).apply();
    }

    public static String getStoredToken(Context mContext) {
        SharedPreferences preferences =  mContext.getSharedPreferences("_", MODE_PRIVATE);
        // Returns the literal "empty" when no token has been stored yet.
        return preferences.getString("fbtoken", "empty");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Without a notification click action there is nothing to handle.
        if (remoteMessage.getNotification() == null || remoteMessage.getNotification().getClickAction() == null) {
            return;
        }

        Log.d(TAG, "Icon" + remoteMessage.getNotification().getSound());

        Log.e("Click", remoteMessage.getNotification().getClickAction());

        // Click actions are matched exactly and case-sensitively; any value other than "messages",
        // "SendFeedback" or "news" is ignored.
        if (remoteMessage.getNotification().getClickAction().equals("messages")){
            buildNotification(remoteMessage.getNotification().getBody());
        } else if(remoteMessage.getNotification().getClickAction().equals("SendFeedback")){
            buildNotificationSupport(remoteMessage.getNotification().getBody());
        }else if(remoteMessage.getNotification().getClickAction().equals("news")){
            ShowSnackBarNews(remoteMessage.getNotification().getBody());
        }
    }

    public void buildNotification(String sText){
        // Zkontroluje, jestli alespoň jedna aktivita z aplikace je zobrazena
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        // Only the first entry in the running-task list is checked. When its top activity belongs
        // to this package, the app is taken to be in the foreground. Otherwise the method does
        // nothing, so no sound plays and nothing is forwarded while the app is in the background.
        if(recentTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
            isActivityFound = true;
        }

        if(isActivityFound){
            // Pustí audio notifikaci
            MediaPlayer mMediaPlayer = MediaPlayer.create(FirebaseMessagingService.this, R.raw.notification);
            mMediaPlayer.setLooping(false);
            // A new player is created for each message, and releasing it once playback ends frees
            // it without keeping a reference.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.start();
            //Zavolá notifikaci pro chat nebo messages
            ShowToastInIntentService(sText);
        }
    }

    public void buildNotificationSupport(String sText){
        // Zkontroluje, jestli alespoň jedna aktivita z aplikace je zobrazena
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        // Same foreground test as buildNotification; the two methods differ only in which
        // forwarding method they call.
        if(recentTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
            isActivityFound = true;
        }

        if(isActivityFound){
            // Pustí audio notifikaci
            MediaPlayer mMediaPlayer = MediaPlayer.create(FirebaseMessagingService.this, R.raw.notification);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.start();
            //Zavolá notifikaci pro podporu
            ShowToastInIntentServiceSupport(sText);
        }
    }

    public void ShowToastInIntentServiceSupport(String sText){
        final ArrayList<String> array=new ArrayList<String>();
        ActivityManager am = (ActivityManager) this.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(Integer.MAX_VALUE);
        for(int j=0;j<l.size();j++){
            // Inserting at index 0 reverses the task order, but the list is only searched, so the
            // order does not affect the result.
            array.add(0,l.get(j).topActivity.toString());
            Log.e("Aktivita", array.get(0));
        }
        for (String st : array){
            // A substring match: any top activity whose component string contains "SendFeedback"
            // counts, regardless of package.
            if(st.contains("SendFeedback")){
                final android.os.Handler handler = new Handler(Looper.getMainLooper());
                // writeMe is posted to the main looper so the activity's work runs on the UI
                // thread. The return skips the broadcast below.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SendFeedback.writeMe();
                    }
                });
                return;
            }
        }
        Intent local = new Intent();
        // Fallback when no task has the feedback screen on top: the body and the action name
        // travel as extras for any local receiver listening for "gConData".
        local.setAction("gConData");

        local.putExtra("message", sText);
        local.putExtra("action", "SendFeedback");
        broadcaster.sendBroadcast(local);
    }


    public void ShowSnackBarNews(final String sText){
        final Context MyContext = getApplicationContext();
        final android.os.Handler handler = new Handler(Looper.getMainLooper());
        // The snackbar is created and shown on the main thread, using the application context
        // because the service is not an activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SnackbarWrapper mSnackBarWrapper = SnackbarWrapper.make(MyContext, sText, Snackbar.LENGTH_LONG);
                mSnackBarWrapper.setAction(getResources().getString(R.string.snack_view), new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                                Intent i = new Intent(MyContext, News.class);
                                // The flag is needed because the activity is started from a
                                // non-activity context.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                //Načte novou aktivitu
                                startActivity(i);
                    }
                });
                mSnackBarWrapper.show();
            }
        });

    }




    /** Zkontroluje, jestli mezi běžícími úlohami je aktivita messages.
     * Pokud ano, zavolá messages.writeMe() na hlavním vlákně,
     * jinak pošle lokální broadcast "gConData" se zprávou.
     */
    public void ShowToastInIntentService(String sText){
        final ArrayList<String> array=new ArrayList<String>();
        ActivityManager am = (ActivityManager) this.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(Integer.MAX_VALUE);
        for(int j=0;j<l.size();j++){
            array.add(0,l.get(j).topActivity.toString());
            Log.e("Aktivita", array.get(0));
        }
        final String sFromActivity = getPackageName();

        // Unlike the support path, this is an exact match against ComponentName's string form. For
        // a package name p, the expected entry is
        // "ComponentInfo{p/p.Activities.Networking.messages}", built from getPackageName() as both
        // the package and the class prefix.
        if(array.contains("ComponentInfo{"+sFromActivity+"/" + sFromActivity + ".Activities.Networking.messages}")){
            Log.e("YES", "yf");
            android.os.Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messages.writeMe();
                }
            });
        }else{
            Intent local = new Intent();
            local.setAction("gConData");

            local.putExtra("message", sText);
            local.putExtra("action", "messages");
            broadcaster.sendBroadcast(local);
        }
    }
}
