/*
 * Tests for the question screens of the app, run against the test backend: the group list, a
 * group's question list with its two sort orders, the detail screen with likes, the send form, and
 * the polling of the lists. Q1 to Q3 are question texts the backend serves and that are matched as
 * whole row texts. The second test leaves screens in the middle of a poll. It then advances a
 * minute of main-looper time to check that no request follows until the screen is resumed.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionDetail;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionGroup;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionSend;
import com.weltanor.gcon.csarim2019.Activities.Questions.Questions;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

public class QuestionsTest extends AppTest {

    static final String Q1 = "How far away can the sensors hear a whisper?";
    static final String Q2 = "Will the slides be shared after the talk?";
    static final String Q3 = "Where will next year's conference take place?";

    /**
     * Fails with a cast exception if the id belongs to a view that is not a TextView.
     */
    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupSortsItsQuestionsTakesOneLikeAndANewQuestion() throws Exception {
        Navigation navigation = firstStart();
        activate(navigation, "laura.schmidt@example.org", false);
        click(navigation, text(R.string.title_activity_questions));
        QuestionGroup groups = opened(QuestionGroup.class);
        idleUntil(() -> texts(groups).contains("Open Floor"));
        List<String> rows = texts(groups);
        // The row after a group's title shows its mode, with a trailing space. The row list is the
        // failure message, so a mismatch shows every row.
        assertEquals(rows.toString(), text(R.string.identify) + " ", rows.get(rows.indexOf("Keynote Q&A") + 1));
        assertEquals(rows.toString(), text(R.string.anonymous) + " ", rows.get(rows.indexOf("Open Floor") + 1));

        click(groups, "Keynote Q&A");
        Questions keynote = opened(Questions.class);
        // In the default order Q2 comes before Q1. After sorting by likes, Q1 leads.
        idleUntil(() -> texts(keynote).indexOf(Q2) < texts(keynote).indexOf(Q1));
        click(keynote, R.id.SortByLikes);
        idleUntil(() -> texts(keynote).indexOf(Q1) < texts(keynote).indexOf(Q2));

        click(keynote, Q2);
        QuestionDetail detail = opened(QuestionDetail.class);
        idleUntil(() -> shown(detail, R.id.originalName).equals(Q2));
        assertEquals("Budou slajdy po přednášce k dispozici? ", shown(detail, R.id.translateName));
        assertEquals(text(R.string.anonymous), shown(detail, R.id.authorName));
        // The score reads "+ likes / - dislikes". One like on 1 / 1 gives "+ 2 / - 1".
        assertEquals("+ 1 / - 1", shown(detail, R.id.score));
        click(detail, R.id.likeButton);
        idleUntil(() -> shown(detail, R.id.score).equals("+ 2 / - 1"));
        // A second like is refused with a toast, and the backend's like count for question 2 stays
        // at 2.
        click(detail, R.id.likeButton);
        assertEquals(text(R.string.questions_already_liked), toast());
        assertEquals(2, backend.questionVotes(2)[0]);

        click(keynote, R.id.sendButton);
        QuestionSend send = opened(QuestionSend.class);
        EditText field = send.findViewById(R.id.textQuestion);
        // Too short, so the form refuses it with a toast and stays open.
        field.setText("Why?");
        click(send, R.id.sendButton);
        assertEquals(text(R.string.toast_short_question), toast());
        field.setText("Is the radar chip for sale?");
        click(send, R.id.sendButton);
        // A successful send closes the form.
        idleUntil(send::isFinishing);
        // the list polls every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The poll has run, and the question sent above now shows in the list.
        idleUntil(() -> texts(keynote).contains("Is the radar chip for sale?"));

        // The group list is still the same activity instance, so the test clicks in it directly.
        click(groups, "Open Floor");
        Questions open = opened(Questions.class);
        idleUntil(() -> texts(open).contains(Q3));
        click(open, Q3);
        QuestionDetail anonymous = opened(QuestionDetail.class);
        idleUntil(() -> shown(anonymous, R.id.score).equals("+ 0 / - 0"));
        // In an anonymous group the score starts at zero and the author field is hidden.
        assertFalse(anonymous.findViewById(R.id.authorName).isShown());
    }

    @Test
    public void listsLeftWhileTheirPollIsInFlightPollAgainOnlyWhenBack() throws Exception {
        click(firstStart(), text(R.string.title_activity_questions));
        QuestionGroup groups = opened(QuestionGroup.class);
        idleUntil(() -> texts(groups).contains("Open Floor"));
        click(groups, "Open Floor");
        Questions open = opened(Questions.class);
        idleUntil(() -> texts(open).contains(Q3));
        // the questions poll every 3 s, the groups every 10 s: each screen is left while its poll is in flight
        int questions = leaveWhilePolling(open, Duration.ofSeconds(3), "/legacy/getQuestions.php", "");
        int lists = leaveWhilePolling(groups, Duration.ofSeconds(8), "/legacy/getQuestionsGroup.php", "");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sixty seconds is twenty question-poll periods and six group-poll periods, so any timer
        // that kept running would raise the counts.
        looper.idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals(questions, backend.requests("/legacy/getQuestions.php", ""));
        assertEquals(lists, backend.requests("/legacy/getQuestionsGroup.php", ""));

        resume(open);
        // Time advances one second at a time until more than questions + 1 requests have arrived,
        // which means at least two new polls after the resume.
        idleUntil(() -> {
            looper.idleFor(Duration.ofSeconds(1));
            return backend.requests("/legacy/getQuestions.php", "") > questions + 1;
        });
    }
}
