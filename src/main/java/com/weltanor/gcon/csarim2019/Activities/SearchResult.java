/*
 * Turns the search text and kind flags from the starting Intent into one list of rows on a
 * RecyclerView. For each flag set to true it queries the local database and builds one row per
 * hit, each with its target Intent. addGroup puts a header in front of each non-empty group, so
 * groups appear in the fixed order programme, participants, institutions, posters. An SQLException
 * stops the remaining queries but keeps the groups already added. A list left empty becomes one
 * header row with the empty-search text.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Poster.PosterDetail;
import com.weltanor.gcon.csarim2019.Activities.Poster.PosterTopicInfo;
import com.weltanor.gcon.csarim2019.Activities.Programme.Institution;
import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.PresentationsActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.SessionInfo;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.DifferentRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Headers;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Poster;
import com.weltanor.gcon.csarim2019.Objects.Poster_topic;
import com.weltanor.gcon.csarim2019.Objects.Presentation;
import com.weltanor.gcon.csarim2019.Objects.Session;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Results of the search, grouped by the kinds chosen in the search screen
 */
public class SearchResult extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_search));
        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        Bundle extras = getIntent().getExtras();
        // The same text is passed to every query below. The programme, participant, institution
        // and posters flags choose which queries run, and an absent flag reads as false.
        String whatSearch = extras.getString("whatSearch");
        List<Headers> list = new ArrayList<>();

        try {
            if (extras.getBoolean("programme")) {
                // Sessions and presentations share one group, sessions first. Both use two-line
                // rows: a session's second line holds date, time and hall, joined by two spaces,
                // and a presentation's holds its speakers.
                List<Headers> rows = new ArrayList<>();
                for (Session session : database.getSessionBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, SessionInfo.class);
                    intent.putExtra("sessionId", session.getId());
                    rows.add(new Headers(new SpannableString(session.getName()), session.getdate() + "  " + session.getTime() + "  " + session.gethallName(), intent, Headers.MULTI_DOWN_BUTTON));
                }
                for (Presentation presentation : database.getPresentationsBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, PresentationsActivity.class);
                    intent.putExtra("presentationId", presentation.getId());
                    // Each hit costs two extra queries. The presentation is read again by id for
                    // its session id, and that session gives the day sent as sessionDate.
                    intent.putExtra("sessionDate", database.getSessionListByIdSession(database.getPresentationById(presentation.getId()).getSessionId()).getDay());
                    rows.add(new Headers(new SpannableString(presentation.getName()), presentation.getSpeakersName(), intent, Headers.MULTI_DOWN_BUTTON));
                }
                addGroup(list, R.string.search_programme, rows);
            }

            if (extras.getBoolean("participant")) {
                List<Headers> rows = new ArrayList<>();
                for (Participant participant : database.getParticipantBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, ParticipantActivity.class);
                    intent.putExtra("idParticipant", participant.getId());
                    // Participants are shown by getNameOrder, while ParticipantActivity receives
                    // their id under idParticipant.
                    rows.add(new Headers(new SpannableString(participant.getNameOrder()), "", intent, Headers.SINGLE_BUTTON));
                }
                addGroup(list, R.string.search_participants, rows);
            }

            if (extras.getBoolean("institution")) {
                List<Headers> rows = new ArrayList<>();
                for (com.weltanor.gcon.csarim2019.Objects.Institution institution : database.getInstitutionBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, Institution.class);
                    intent.putExtra("idInstitution", institution.getId());
                    rows.add(new Headers(new SpannableString(institution.getName()), "", intent, Headers.SINGLE_BUTTON));
                }
                addGroup(list, R.string.search_institutions, rows);
            }

            if (extras.getBoolean("posters")) {
                List<Headers> rows = new ArrayList<>();
                // Poster topics and posters share one group. Topics come first as single-line rows
                // opening PosterTopicInfo, then posters as two-line rows with their authors,
                // opening PosterDetail.
                for (Poster_topic topic : database.getPostersTopicBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, PosterTopicInfo.class);
                    intent.putExtra("id_topic", topic.getId());
                    rows.add(new Headers(new SpannableString(topic.getName()), "", intent, Headers.SINGLE_BUTTON));
                }
                for (Poster poster : database.getPosterBySearchText(whatSearch)) {
                    Intent intent = new Intent(this, PosterDetail.class);
                    intent.putExtra("posterId", poster.getId());
                    rows.add(new Headers(new SpannableString(poster.getName()), poster.getAuthorsString(), intent, Headers.MULTI_DOWN_BUTTON));
                }
                addGroup(list, R.string.search_posters, rows);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The list is empty when no flag was set, when every chosen query found nothing, or when a
        // query threw before any group was added.
        if (list.isEmpty()) {
            list.add(new Headers(new SpannableString(getResources().getString(R.string.empty_search)), null, null, Headers.HEADER_TYPE));
        }

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(new DifferentRowAdapter(list, this));
    }

    /**
     * Adds nothing for an empty group, so no header stands without rows. For example, a search
     * finding two sessions and no presentations adds a programme header and two rows, three items
     * in all. A group with zero hits adds no items.
     */
    private void addGroup(List<Headers> list, int title, List<Headers> rows) {
        if (!rows.isEmpty()) {
            // Header rows carry no second line and no Intent.
            list.add(new Headers(new SpannableString(getResources().getString(title)), null, null, Headers.HEADER_TYPE));
            list.addAll(rows);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigateFromMenu(item) || super.onOptionsItemSelected(item);
    }
}
