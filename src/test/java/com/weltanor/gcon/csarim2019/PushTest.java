/*
 * Robolectric tests that hand synthetic notifications straight to the app's messaging service,
 * then check for sound, on-screen text and the screen opened. The outcome depends on the component
 * reported on top of the running task. Each test sets it with onTop before calling push. hostSide
 * hooks the media player shadow so that every player created during a test lands in sounds, and
 * soundPlayed judges only the newest of them. The last test feeds a new token and then a refreshed
 * token through the two messaging services and compares the backend, the local database and the
 * stored token.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Conversation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Networking;
import com.weltanor.gcon.csarim2019.Activities.Networking.messages;
import com.weltanor.gcon.csarim2019.Activities.News;
import com.weltanor.gcon.csarim2019.Activities.SendFeedback;
import com.weltanor.gcon.csarim2019.Library.Messaging.FirebaseInstanceIDService;
import com.weltanor.gcon.csarim2019.Library.Messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushTest extends AppTest {

    /**
     * Players in creation order, filled by the create listener. Tests clear it partway through so
     * that only players created by a later push count.
     */
    final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void hostSide() {
        // Every data source the app sets gets media info of 100 ms with no preparation delay, so a
        // player can be prepared and started in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Static hooks, so they are installed again before each test and feed this instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** The component on top of the running task, as the system reports it. */
    void onTop(ComponentName component) {
        // The whole task list is replaced by this one task, so a top component from an earlier
        // call cannot linger.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    void onTop(Class<?> activity) {
        // Builds the component from the app's package and the given activity class.
        onTop(new ComponentName(app, activity));
    }

    void push(String body, String clickAction) {
        // A fresh service is created for every push and gets a notification with a fixed sender
        // and an empty data map. settle then lets the work it queued run before the test asserts.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), new RemoteMessage.Notification(body, clickAction, "default")));
        settle();
    }

    /** The last sound is playing, or has played to its end and its player is released. */
    boolean soundPlayed() {
        // The newest player, or null when no push has created one.
        ShadowMediaPlayer sound = sounds.isEmpty() ? null : sounds.get(sounds.size() - 1);
        ShadowMediaPlayer.State state = sound == null ? null : sound.getState();
        // && binds tighter than ||, so this reads: STARTED, or END with a position above zero. An
        // ended player that never advanced does not count.
        return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.END && sound.getCurrentPositionRaw() > 0;
    }

    @Test
    public void aMessagesPushOffersTheConversationsOrReachesTheOpenThread() throws Exception {
        Navigation navigation = firstStart();
        activate(navigation, RegistrationTest.BERGER, true);
        backend.addMessage(1, 2, "Are you at the keynote?");

        onTop(Navigation.class);
        // With the app's own menu on top, the push plays a sound and offers a snackbar action
        // instead of opening anything.
        push("Are you at the keynote?", "messages");
        assertTrue(soundPlayed());
        click(navigation, text(R.string.snack_view));
        // The snackbar action leads to the conversation list, and picking the partner opens the
        // thread.
        click(opened(Conversation.class), "Alena Nováková");
        messages thread = opened(messages.class);

        // With the thread itself on top, the next push adds its message to the open thread without
        // any click.
        onTop(messages.class);
        backend.addMessage(1, 2, "Front row, left");
        push("Front row, left", "messages");
        idleUntil(() -> texts(thread).contains("Front row, left"));

        sounds.clear();
        // An activity of another app is on top, so this push must create no player and put no text
        // in the app's window.
        onTop(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        push("Later", "messages");
        assertTrue(sounds.isEmpty());
        assertNull(find(navigation.getWindow().getDecorView(), "Later"));
    }

    @Test
    public void aHelpDeskPushOffersTheHelpDeskOrFetchesTheReply() throws Exception {
        Navigation navigation = firstStart();
        onTop(Navigation.class);
        push("We have an answer for you", "SendFeedback");
        assertTrue(soundPlayed());
        // Here the snackbar text is found inside the activity's own window.
        assertTrue(texts(navigation).contains("We have an answer for you"));
        click(navigation, text(R.string.snack_view));
        SendFeedback helpDesk = opened(SendFeedback.class);

        onTop(SendFeedback.class);
        // The reply is stored for user 1000. With the help desk on top, the push makes the screen
        // fetch and show it.
        backend.addSupportReply(1000, "The wifi password is on your badge");
        push("The wifi password is on your badge", "SendFeedback");
        idleUntil(() -> texts(helpDesk).contains("The wifi password is on your badge"));
    }

    @Test
    public void aNewsPushShowsItsTextAndOpensTheNews() throws Exception {
        firstStart();
        push("Lunch is served in the foyer", "news");
        // No onTop call here. The snackbar is taken as the last view added to the window manager
        // instead of being searched for in an activity.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View snackbar = windows.get(windows.size() - 1);
        assertTrue(texts(snackbar).contains("Lunch is served in the foyer"));
        click(snackbar, text(R.string.snack_view));
        opened(News.class);
    }

    @Test
    public void aPushWithoutClickActionIsIgnored() throws Exception {
        Navigation navigation = firstStart();
        onTop(Navigation.class);
        // A null click action yields no player, no text and no started activity.
        push("Nothing to open", null);
        assertTrue(sounds.isEmpty());
        assertNull(find(navigation.getWindow().getDecorView(), "Nothing to open"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewTokenGoesWithTheNextSyncAndARefreshReplacesIt() throws Exception {
        Navigation navigation = firstStart();
        activate(navigation, RegistrationTest.BERGER, false);
        // After activation without a messaging token, the database holds the placeholder "empty".
        idleUntil(() -> "empty".equals(database.getToken()));

        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("token-2");
        // onNewToken alone sends nothing. The new token reaches the backend for user 2 only
        // through the sync of a freshly started, paused and resumed menu.
        Robolectric.buildActivity(Navigation.class, new Intent(app, Navigation.class)).setup().pause().resume();
        idleUntil(() -> "token-2".equals(backend.token(2)) && "token-2".equals(database.getToken()));

        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The checks run right after onTokenRefresh without waiting, so the refreshed value must
        // be in all three places by then.
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        assertEquals(refreshed, backend.token(2));
        assertEquals(refreshed, database.getToken());
        assertEquals(refreshed, FirebaseMessagingService.getStoredToken(app));
    }
}
