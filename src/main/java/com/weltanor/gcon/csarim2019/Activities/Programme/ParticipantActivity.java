/*
 * Shows one participant, read from the local database by the idParticipant extra. It fills the
 * profile texts, then adds clickable rows for their institutions, presentations, sessions and
 * posters. A send-message row is added when both sides allow networking. Every row goes through
 * addRow, which inflates the shared button layout, styles it with the fonts and margins held in
 * fields set at the start of onCreate, and starts the Intent built for it. All lookups run in one
 * try block. An SQLException therefore stops the filling at that point but keeps the rows already
 * added.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Networking.messages;
import com.weltanor.gcon.csarim2019.Activities.Poster.PosterDetail;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Poster;
import com.weltanor.gcon.csarim2019.Objects.Presentation;
import com.weltanor.gcon.csarim2019.Objects.Session_list;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;

/**
 * Detail of a participant: institutions, presentations, chaired sessions and posters
 */
public class ParticipantActivity extends UpdateActivity {

    /**
     * Set in onCreate before any addRow call, because addRow reads them.
     */
    Typeface iconFont, regTypeface;
    /**
     * Bottom margin of 20 pixels, shared by every row this screen adds.
     */
    LinearLayout.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant);

        iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        regTypeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);

        // Read with getLong, so the starting Intent must put the id as a long. A missing key gives
        // 0.
        final long idParticipant = getIntent().getExtras().getLong("idParticipant");

        TextView name = (TextView) findViewById(R.id.participantName);
        TextView function = (TextView) findViewById(R.id.participantFunction);
        TextView company = (TextView) findViewById(R.id.participantCompany);
        TextView country = (TextView) findViewById(R.id.participantCountry);
        TextView description = (TextView) findViewById(R.id.participantDescription);
        TextView institutionsTitle = (TextView) findViewById(R.id.institutionsTitle);
        TextView presentationTitle = (TextView) findViewById(R.id.presentationTitle);
        TextView sessionsTitle = (TextView) findViewById(R.id.sessionsTitle);
        TextView postersTitle = (TextView) findViewById(R.id.postersTitle);

        name.setTypeface(regTypeface, Typeface.BOLD);
        function.setTypeface(regTypeface);
        company.setTypeface(regTypeface);
        country.setTypeface(regTypeface);
        description.setTypeface(regTypeface);
        institutionsTitle.setTypeface(regTypeface, Typeface.BOLD);
        presentationTitle.setTypeface(regTypeface, Typeface.BOLD);
        sessionsTitle.setTypeface(regTypeface, Typeface.BOLD);
        postersTitle.setTypeface(regTypeface, Typeface.BOLD);

        try {
            Participant participant = database.getParticipant(idParticipant);

            SpannableStringBuilder SS = new SpannableStringBuilder(participant.getName());
            SS.setSpan(new CustomTypefaceSpan("", regTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            setTitle(SS);

            name.setText(participant.getName());
            function.setText(participant.getFunction());
            company.setText(participant.getCompany());
            country.setText(participant.getCountry());
            description.setText(participant.getDescription());

            LinearLayout institutionList = (LinearLayout) findViewById(R.id.institutionList);
            // Fully qualified because the screen class Institution in this package has the same
            // simple name as the data object.
            for (com.weltanor.gcon.csarim2019.Objects.Institution institution : participant.getInstitution()) {
                Intent intent = new Intent(this, Institution.class);
                intent.putExtra("idInstitution", institution.getId());
                addRow(institutionList, institutionsTitle, "i", institution.getName(), intent);
            }

            LinearLayout presentationList = (LinearLayout) findViewById(R.id.presentationList);
            for (Presentation presentation : database.getPresentationByParticipantId(idParticipant)) {
                // The presentation is read again by id to get its session id. That session
                // supplies the day passed as sessionDate to PresentationsActivity, so each
                // presentation costs three queries.
                Session_list session = database.getSessionListByIdSession(database.getPresentationById(presentation.getId()).getSessionId());
                Intent intent = new Intent(this, PresentationsActivity.class);
                intent.putExtra("presentationId", presentation.getId());
                intent.putExtra("sessionDate", session.getDay());
                addRow(presentationList, presentationTitle, "i", presentation.getName(), intent);
            }

            LinearLayout sessionList = (LinearLayout) findViewById(R.id.sessionList);
            // Sessions linked to the participant are shown under the sessions heading, and each
            // opens SessionInfo with its id.
            for (Session_list session : database.getSessionListByParticipantId(idParticipant)) {
                Intent intent = new Intent(this, SessionInfo.class);
                intent.putExtra("sessionId", session.getId());
                addRow(sessionList, sessionsTitle, "i", session.getName(), intent);
            }

            LinearLayout posterList = (LinearLayout) findViewById(R.id.posterList);
            for (Poster poster : database.getPostersByParticipantId(idParticipant)) {
                Intent intent = new Intent(this, PosterDetail.class);
                intent.putExtra("posterId", poster.getId());
                addRow(posterList, postersTitle, "i", poster.getName(), intent);
            }

            // messages only between two participants with networking on
            if (participant.getNetworking() && database.getUserNetworking() == 1) {
                // The row goes to messageList with a null title, so no heading is made visible for
                // it. The messages screen receives the participant id and name.
                Intent intent = new Intent(this, messages.class);
                intent.putExtra("participant_id", idParticipant);
                intent.putExtra("title", participant.getName());
                addRow((LinearLayout) findViewById(R.id.messageList), null, "M", getResources().getString(R.string.send_message), intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the section heading visible when a row is added, so a section with no rows keeps the
     * visibility the layout gives it. A null title, as used for the message row, skips this step.
     * The Intent is final so the click listener can start it later.
     */
    private void addRow(LinearLayout list, TextView title, String icon, String text, final Intent intent) {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }

        // Reuses the day_hall_button layout of the programme screens. It is inflated without a
        // parent, so its size and margins come from the shared params.
        View row = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
        row.setLayoutParams(params);

        TextView iconDay = (TextView) row.findViewById(R.id.iconDay);
        TextView textDay = (TextView) row.findViewById(R.id.textDay);
        iconDay.setTypeface(iconFont);
        textDay.setTypeface(regTypeface);
        // icon is a single glyph of the gconsymbol font.
        iconDay.setText(icon);
        textDay.setText(text);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
        list.addView(row);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigateFromMenu(item) || super.onOptionsItemSelected(item);
    }
}
