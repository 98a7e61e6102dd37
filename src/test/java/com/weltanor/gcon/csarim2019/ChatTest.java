/*
 * Drives the networking chat and the help desk end to end against a ConferenceBackend started for
 * each test. The first test activates a participant, toggles networking through the settings
 * dialog and checks the flag both on the server and in the local database, then exchanges one
 * message with another participant. The second sends a help-desk message, gets the reply only
 * through the next timed update, and checks that a paused screen stops polling.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Conversation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Networking;
import com.weltanor.gcon.csarim2019.Activities.Networking.messages;
import com.weltanor.gcon.csarim2019.Activities.SendFeedback;
import com.weltanor.gcon.csarim2019.backend.ConferenceBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class ChatTest extends AppTest {

    /**
     * The settings menu item opens a dialog with the same networking box and send button as the
     * registration dialog. Callers then wait on the backend, because the change reaches it
     * asynchronously.
     */
    void setNetworking(Networking screen, boolean on) {
        shadowOf(screen).clickMenuItem(R.id.settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.networkingChecbox)).setChecked(on);
        click(dialog.findViewById(R.id.buttonSend));
    }

    @Test
    public void networkingOpensTheMessagesWhereAParticipantsMessageGetsAReply() throws Exception {
        Navigation navigation = firstStart();
        // Activated with networking off, so the conversations entry below opens the participant
        // list with a toast instead of going on to the messages.
        activate(navigation, "keiko.tanaka@example.org", false);
        click(navigation, text(R.string.title_activity_conversations));
        Networking networking = opened(Networking.class);
        assertEquals(text(R.string.toast_networking_needed), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(texts(networking).containsAll(List.of("Berger Martin", "Rossi Sofia")));
        // Neither listed name contains the query, so the filter matches other shown data of a
        // participant, keeping one of the two and dropping the other.
        shadowOf(networking).clickMenuItem(R.id.search);
        ((EditText) networking.findViewById(R.id.searchText)).setText("Imaging");
        assertTrue(texts(networking).contains("Rossi Sofia") && !texts(networking).contains("Berger Martin"));

        setNetworking(networking, true);
        // Participant 5 is the one just activated; the check covers the server flag and both local
        // copies.
        idleUntil(() -> backend.networking(5) == 1);
        assertTrue(database.getUserNetworking() == 1 && database.getParticipant(5).getNetworking());

        // A message from participant 2 to participant 5, added on the server only, so the
        // conversations screen must fetch it.
        backend.addMessage(2, 5, "Coffee after the keynote?");
        shadowOf(networking).clickMenuItem(R.id.message);
        Conversation conversations = opened(Conversation.class);
        idleUntil(() -> texts(conversations).contains("Martin Berger"));
        List<String> rows = texts(conversations);
        // The text two places after the sender's name reads 1, matching the single message added
        // above.
        assertEquals(rows.toString(), "1", rows.get(rows.indexOf("Martin Berger") + 2));
        click(conversations, "Martin Berger");
        messages thread = opened(messages.class);
        idleUntil(() -> texts(thread).contains("Coffee after the keynote?"));
        // R.id.layout acts as the send button; with the text field still empty it only shows a
        // toast.
        click(thread, R.id.layout);
        assertEquals(text(R.string.toast_short_message), toast());
        ((EditText) thread.findViewById(R.id.typeText)).setText("Yes, at ten.");
        click(thread, R.id.layout);
        idleUntil(() -> texts(thread).contains("Yes, at ten."));
        // Two messages now: the received one, marked read, then the reply with sender 5.
        List<ConferenceBackend.Message> sent = backend.messages(5, 2);
        assertTrue(sent.toString(), sent.size() == 2 && sent.get(0).isRead() && sent.get(1).sender == 5);

        // Turning networking off must clear the same three places again.
        setNetworking(networking, false);
        idleUntil(() -> backend.networking(5) == 0);
        assertFalse(database.getUserNetworking() == 1 || database.getParticipant(5).getNetworking());
    }

    @Test
    public void theHelpDeskSendsAMessageAndTheNextUpdateBringsTheReply() throws Exception {
        click(firstStart(), text(R.string.title_activity_helpdesk));
        SendFeedback desk = opened(SendFeedback.class);
        click(desk, R.id.layout);
        assertEquals(text(R.string.toast_short_message), toast());
        ((EditText) desk.findViewById(R.id.typeText)).setText("Where is the cloakroom?");
        // sent while the timed update is in flight
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(desk, R.id.layout);
        idleUntil(() -> texts(desk).contains("Where is the cloakroom?"));
        assertEquals("Where is the cloakroom?", backend.supportMessages(1000).get(0).text);

        // The reply reaches the screen only through the timed update: after settling it is still
        // absent, and 30 more seconds bring it.
        backend.addSupportReply(1000, "Next to the main entrance.");
        settle();
        assertFalse(texts(desk).contains("Next to the main entrance."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> texts(desk).contains("Next to the main entrance."));
        settle();
        // Exactly one copy, so the update that brought the reply must not add it twice.
        assertEquals(1, Collections.frequency(texts(desk), "Next to the main entrance."));

        // left while an update is in flight, the finished screen asks no more
        int updates = leaveWhilePolling(desk, Duration.ofSeconds(30), "/networking.php", "getSupportMessages");
        // Ninety seconds, three times the wait that brought the reply, pass with the screen
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        settle();
        assertEquals(updates, backend.requests("/networking.php", "getSupportMessages"));
    }
}
