/*
 * Opens every entry of the navigation screen after the backend has been stopped, checking that
 * each starts its own activity and that the screens needing the network report the failure, some
 * as a row in their layout and some as a toast.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Networking.Networking;
import com.weltanor.gcon.csarim2019.Activities.News;
import com.weltanor.gcon.csarim2019.Activities.Poster.Posters;
import com.weltanor.gcon.csarim2019.Activities.Programme.ProgramActivity;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionGroup;
import com.weltanor.gcon.csarim2019.Activities.SendFeedback;
import com.weltanor.gcon.csarim2019.Activities.Speakers;
import com.weltanor.gcon.csarim2019.Activities.Survey.Survey;
import com.weltanor.gcon.csarim2019.Activities.Timeline;
import com.weltanor.gcon.csarim2019.Activities.Voting.SelectVoting;
import com.weltanor.gcon.csarim2019.Activities.search;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {

    @Test
    public void everyEntryOpensItsScreenAndTheNetworkScreensReportAMissingBackend() throws Exception {
        Navigation navigation = firstStart();
        // Stopped after the first start, so registration is done and every later request fails.
        backend.stop();

        open(navigation, R.string.title_activity_program, ProgramActivity.class);
        open(navigation, R.string.title_activity_timeline, Timeline.class);
        open(navigation, R.string.title_activity_speakers, Speakers.class);
        open(navigation, R.string.title_activity_posters, Posters.class);
        open(navigation, R.string.title_activity_search, search.class);
        open(navigation, R.string.title_activity_networking, Networking.class);
        // The conversations entry also lands on Networking, with a toast, because networking is
        // off for this anonymous user.
        open(navigation, R.string.title_activity_conversations, Networking.class);
        assertEquals(text(R.string.toast_networking_needed), toast());

        // These screens show the error as a row once the failed request returns, so the test waits
        // for it.
        Activity questions = open(navigation, R.string.title_activity_questions, QuestionGroup.class);
        idleUntil(() -> texts(questions).contains(text(R.string.error_network)));
        Activity voting = open(navigation, R.string.title_activity_voting, SelectVoting.class);
        idleUntil(() -> texts(voting).contains(text(R.string.error_network)));
        Activity news = open(navigation, R.string.title_activity_news, News.class);
        idleUntil(() -> texts(news).contains(text(R.string.error_network)));
        open(navigation, R.string.title_activity_survey, Survey.class);
        idleUntil(() -> text(R.string.error_network).equals(toast()));
        // Clears the survey's toast, which has the same text, so the help-desk check cannot pass
        // on it.
        ShadowToast.reset();
        open(navigation, R.string.title_activity_helpdesk, SendFeedback.class);
        idleUntil(() -> text(R.string.error_network).equals(toast()));
    }

    <T extends Activity> T open(Navigation navigation, int entry, Class<T> screen) {
        // opened() fails unless this click started exactly the given class.
        click(navigation, text(entry));
        return opened(screen);
    }
}
