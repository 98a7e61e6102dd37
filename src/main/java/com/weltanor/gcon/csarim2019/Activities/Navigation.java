/*
 * Builds the app's main menu. It sets the action-bar title in the bundled Ubuntu font, then fills
 * a list of Headers rows with one row per destination screen. That list goes to a
 * DifferentRowAdapter on a vertical RecyclerView. Each row carries the Intent started for it.
 * Networking is the only screen reached from two rows, through two Intents that differ only in the
 * goToConversation extra. The order of the addItem calls is the order of the list passed to the
 * adapter.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Networking.Networking;
import com.weltanor.gcon.csarim2019.Activities.Poster.Posters;
import com.weltanor.gcon.csarim2019.Activities.Programme.ProgramActivity;
import com.weltanor.gcon.csarim2019.Activities.Questions.QuestionGroup;
import com.weltanor.gcon.csarim2019.Activities.Survey.Survey;
import com.weltanor.gcon.csarim2019.Activities.Voting.SelectVoting;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.DifferentRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Headers;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu of the app
 */
public class Navigation extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.app_name));
        // The span runs from 0 to the title's length, so it covers the whole title.
        // SPAN_EXCLUSIVE_INCLUSIVE also stretches it over text inserted at the end.
        SS.setSpan(new CustomTypefaceSpan("", typeFace), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        // Both menu entries start Networking and differ only in the goToConversation extra, false
        // here and true for the conversations entry. Each entry therefore needs its own Intent
        // object.
        Intent networking = new Intent(this, Networking.class);
        networking.putExtra("goToConversation", false);
        Intent messages = new Intent(this, Networking.class);
        messages.putExtra("goToConversation", true);

        List<Headers> menu = new ArrayList<>();
        addItem(menu, R.string.title_activity_program, new Intent(this, ProgramActivity.class));
        addItem(menu, R.string.title_activity_timeline, new Intent(this, Timeline.class));
        addItem(menu, R.string.title_activity_speakers, new Intent(this, Speakers.class));
        addItem(menu, R.string.title_activity_posters, new Intent(this, Posters.class));
        addItem(menu, R.string.title_activity_search, new Intent(this, search.class));
        addItem(menu, R.string.title_activity_networking, networking);
        addItem(menu, R.string.title_activity_conversations, messages);
        addItem(menu, R.string.title_activity_questions, new Intent(this, QuestionGroup.class));
        addItem(menu, R.string.title_activity_survey, new Intent(this, Survey.class));
        addItem(menu, R.string.title_activity_voting, new Intent(this, SelectVoting.class));
        addItem(menu, R.string.title_activity_helpdesk, new Intent(this, SendFeedback.class));
        addItem(menu, R.string.title_activity_news, new Intent(this, News.class));

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(new DifferentRowAdapter(menu, this));
    }

    /**
     * Appends a SINGLE_BUTTON row whose text is the string resource title and whose second line is
     * empty. The menu list is changed in place, so each call adds one row at the end.
     */
    private void addItem(List<Headers> menu, int title, Intent intent) {
        menu.add(new Headers(new SpannableString(getResources().getString(title)), "", intent, Headers.SINGLE_BUTTON));
    }
}
