/*
 * Tests for registration through the question groups. Opening an identified group shows a dialog
 * that first takes an email address and then a PIN. The same text field is reused for both steps.
 * After activation, the user id and password from the backend are stored locally and used by later
 * requests. The second test checks that a token received before the first start is sent with the
 * sync that follows activation.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionGroup;
import com.weltanor.gcon.csarim2019.Activities.Questions.Questions;
import com.weltanor.gcon.csarim2019.Library.Messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends AppTest {

    /**
     * An address the backend knows. The assertions below show it becomes user id 2.
     */
    static final String BERGER = "martin.berger@example.org";

    @Test
    public void anIdentifiedGroupLeadsThroughEmailAndPinToAnActivatedUser() throws Exception {
        click(firstStart(), text(R.string.title_activity_questions));
        QuestionGroup groups = opened(QuestionGroup.class);
        click(groups, "Keynote Q&A");
        assertEquals(text(R.string.toast_registration_needed), toast());

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.emailEdit);
        // Only the class bits are compared, so any variation flags set on the field do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("a@b");
        // This rejection is checked at once, while the server-side answers below have to be waited
        // for.
        click(dialog.findViewById(R.id.buttonSend));
        assertEquals(text(R.string.toast_incorrect_email), toast());

        field.setText("nobody@example.org");
        click(dialog.findViewById(R.id.buttonSend));
        idleUntil(() -> text(R.string.email_not_registrated).equals(toast()));

        field.setText(BERGER);
        click(dialog.findViewById(R.id.buttonSend));
        idleUntil(() -> text(R.string.toast_pin_sent).equals(toast()));
        // The same dialog and field now ask for the PIN.
        assertEquals(text(R.string.input_pin), ((TextView) dialog.findViewById(R.id.emailTitle)).getText().toString());

        String pin = backend.pin(BERGER);
        // A guess that is always wrong: 4321 when the real PIN is 1234, otherwise 1234.
        field.setText(pin.equals("1234") ? "4321" : "1234");
        click(dialog.findViewById(R.id.buttonSend));
        idleUntil(() -> text(R.string.wrong_pin).equals(toast()));

        field.setText(pin);
        click(dialog.findViewById(R.id.buttonSend));
        idleUntil(() -> text(R.string.activated).equals(toast()));
        assertEquals(2, database.getUserId());
        // The local password must match what the backend issued to user 2, and the networking flag
        // stays 0.
        assertEquals(backend.password(2), database.getUserPassword());
        assertEquals(0, database.getUserNetworking());

        // the issued password opens the identified group: its questions come with gConParams of this user
        Navigation navigation = launch(Navigation.class, new android.content.Intent(app, Navigation.class));
        click(navigation, text(R.string.title_activity_questions));
        click(opened(QuestionGroup.class), "Keynote Q&A");
        Questions questions = opened(Questions.class);
        idleUntil(() -> texts(questions).stream().anyMatch(t -> t.startsWith(text(R.string.like) + ": +3")));
    }

    @Test
    public void afterActivationTheSyncSendsTheMessagingToken() throws Exception {
        // The token arrives before the app's first start.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("token-of-this-phone");
        Navigation navigation = firstStart();
        activate(navigation, BERGER, true);

        idleUntil(() -> "token-of-this-phone".equals(backend.token(2)));
        idleUntil(() -> "token-of-this-phone".equals(database.getToken()));
        // With true as its last argument, activate leads to networking 1 both locally and on the
        // backend.
        assertTrue(database.getUserNetworking() == 1 && backend.networking(2) == 1);
    }
}
