/*
 * Tests for the survey and voting screens against the test backend. They check registration gates,
 * the limit of two choices, clearing, the answers and counts the backend records for user 1000,
 * and resuming a survey where it was left. mark reads a row's check icon next to its text, and
 * page reads the HTML shown on a survey's welcome and goodbye screens. The last test leaves both
 * voting screens while a poll is in flight and checks that requests resume only after the screen
 * is back.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Survey.Survey;
import com.weltanor.gcon.csarim2019.Activities.Survey.SurveyQuestions;
import com.weltanor.gcon.csarim2019.Activities.Voting.SelectVoting;
import com.weltanor.gcon.csarim2019.Activities.Voting.Voting;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

public class SurveyVotingTest extends AppTest {

    /** The check icon of the row showing the text: "e" chosen, "f" not. */
    static String mark(Activity activity, String text) {
        // The text's parent is taken as the row. The test fails with a null pointer if no view
        // shows the text.
        View row = (View) find(activity.getWindow().getDecorView(), text).getParent();
        return ((TextView) row.findViewById(R.id.iconDay)).getText().toString();
    }

    static String page(SurveyQuestions survey) {
        // The data of the last loadDataWithBaseURL call on the info web view.
        return shadowOf((WebView) survey.findViewById(R.id.textInfo)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aSurveyTakesChoicesAndTextAndContinuesWhereItWasLeft() throws Exception {
        Navigation navigation = firstStart();
        click(navigation, text(R.string.title_activity_survey));
        Survey surveys = opened(Survey.class);
        idleUntil(() -> texts(surveys).contains("Speaker Evaluation"));
        List<String> rows = texts(surveys);
        assertEquals(rows.toString(), text(R.string.identify) + " ", rows.get(rows.indexOf("Speaker Evaluation") + 1));
        click(surveys, "Speaker Evaluation");
        // The identified survey only shows a toast and opens nothing.
        assertEquals(text(R.string.toast_registration_needed), toast());

        click(surveys, "Conference Feedback");
        SurveyQuestions survey = opened(SurveyQuestions.class);
        // A survey starts on its welcome page, and next leads to question "1/2".
        idleUntil(() -> survey.getTitle().toString().equals(text(R.string.title_welcome_screen)));
        assertTrue(page(survey).contains("Two questions, one minute."));
        click(survey, R.id.nextBtn);
        idleUntil(() -> survey.getTitle().toString().equals("1/2"));
        click(survey, "Day 1");
        click(survey, "Day 2");
        click(survey, "Workshops");
        // Two choices are made, so a third is refused with the limit in the toast.
        assertEquals(text(R.string.max_answers) + " (2)", toast());
        click(survey, "Day 1");
        // Clicking Day 1 again removes it, so only Day 2 stays chosen, both on screen and on the
        // backend for question 11.
        assertEquals(List.of("f", "e", "f"), List.of(mark(survey, "Day 1"), mark(survey, "Day 2"), mark(survey, "Workshops")));
        assertEquals(List.of("112"), backend.surveyAnswers(1000, 11));
        // Clear removes the choice on the screen and the answer on the backend.
        click(survey, R.id.clearBtn);
        assertEquals("f", mark(survey, "Day 2"));
        assertTrue(backend.surveyAnswers(1000, 11).isEmpty());
        click(survey, "Workshops");
        idleUntil(() -> backend.surveyAnswers(1000, 11).equals(List.of("113")));

        // Opening the survey again resumes at its second question, not at the welcome page.
        click(surveys, "Conference Feedback");
        SurveyQuestions again = opened(SurveyQuestions.class);
        idleUntil(() -> again.getTitle().toString().equals("2/2"));
        ((EditText) again.findViewById(R.id.textAnswer)).setText("More coffee breaks");
        // The typed answer is saved only on the save button, which then reads as sent.
        click(again, R.id.saveBtn);
        assertEquals(text(R.string.sent), ((TextView) again.findViewById(R.id.saveButtonText)).getText().toString());
        assertEquals(List.of("More coffee breaks"), backend.surveyAnswers(1000, 12));
        click(again, R.id.nextBtn);
        idleUntil(() -> again.getTitle().toString().equals(text(R.string.title_goodbye_screen)));
        assertTrue(page(again).contains("See you next year."));
        // Next on the goodbye page returns to the main menu.
        click(again, R.id.nextBtn);
        opened(Navigation.class);
    }

    @Test
    public void aVotingMarksChoicesUpToItsMaximumAndTheCountsFollow() throws Exception {
        click(firstStart(), text(R.string.title_activity_voting));
        SelectVoting votings = opened(SelectVoting.class);
        idleUntil(() -> texts(votings).contains("Members' Ballot"));
        List<String> rows = texts(votings);
        // The list shows open votings and leaves out the closed one.
        assertTrue(rows.toString(), rows.contains("Best Talk of Day 1") && !rows.contains("Closed Straw Poll"));
        click(votings, "Hall Poll (on-site Wi-Fi)");
        // A voting bound to a Wi-Fi network is refused, and the toast names the network.
        assertEquals(text(R.string.voting_wifi) + " ConferenceWiFi", toast());
        // no network named: open on any
        click(votings, "Coffee Break Poll");
        opened(Voting.class);

        click(votings, "Best Talk of Day 1");
        Voting voting = opened(Voting.class);
        idleUntil(() -> texts(voting).contains("Sensors That Listen"));
        click(voting, "Sensors That Listen");
        // Each click sends the vote at once.
        assertEquals(text(R.string.toast_voting_sent), toast());
        click(voting, "Low-Power Radar Chips");
        click(voting, "Photon Counting Detectors");
        assertEquals(text(R.string.max_answers) + " (2)", toast());
        assertEquals(List.of("e", "e", "f"), List.of(mark(voting, "Sensors That Listen"),
                mark(voting, "Low-Power Radar Chips"), mark(voting, "Photon Counting Detectors")));
        // Two votes were counted and the third choice was refused, so the backend counts are 1, 1
        // and 0.
        assertEquals(List.of(1, 1, 0), List.of(backend.voteCount(311), backend.voteCount(312), backend.voteCount(313)));
        click(voting, "Sensors That Listen");
        assertEquals("f", mark(voting, "Sensors That Listen"));
        // Unchoosing takes the vote back on the backend.
        assertEquals(0, backend.voteCount(311));
        click(voting, R.id.clearBtn);
        assertEquals("f", mark(voting, "Low-Power Radar Chips"));
        assertEquals(0, backend.voteCount(312));

        click(votings, "Members' Ballot");
        // The members' ballot needs registration and starts no activity.
        assertEquals(text(R.string.toast_registration_needed), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void votingScreensLeftWhileTheirPollIsInFlightPollAgainOnlyWhenBack() throws Exception {
        click(firstStart(), text(R.string.title_activity_voting));
        SelectVoting votings = opened(SelectVoting.class);
        idleUntil(() -> texts(votings).contains("Best Talk of Day 1"));
        click(votings, "Best Talk of Day 1");
        Voting voting = opened(Voting.class);
        idleUntil(() -> texts(voting).contains("Sensors That Listen"));
        // the voting polls every 2.5 s, the list every 20 s: each screen is left while its poll is in flight
        int states = leaveWhilePolling(voting, Duration.ofMillis(2500), "/voting.php", "isStillRunning");
        int lists = leaveWhilePolling(votings, Duration.ofSeconds(18), "/voting.php", "getVotingList");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sixty seconds covers twenty-four voting polls and three list polls, so a timer that
        // survived would show in the counts.
        looper.idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals(states, backend.requests("/voting.php", "isStillRunning"));
        assertEquals(lists, backend.requests("/voting.php", "getVotingList"));

        resume(votings);
        // Time advances five seconds at a time until at least two new list requests arrive after
        // the resume.
        idleUntil(() -> {
            looper.idleFor(Duration.ofSeconds(5));
            return backend.requests("/voting.php", "getVotingList") > lists + 1;
        });
    }
}
