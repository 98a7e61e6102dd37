/*
 * Shows the details of one session: its name, date and time, hall, an optional HTML abstract, its
 * chairmen and its presentations. onCreate takes the session id from the intent extras and loads
 * the session, its chairmen and its presentations from the database. It then builds one tappable
 * row per chairman and per presentation. Chairman rows open ParticipantActivity with the
 * participant id. Presentation rows open PresentationsActivity with the presentation id and the
 * session date, which is kept in the sessionDate field for that purpose. The options menu offers
 * going back, the navigation screen or search.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Presentation;
import com.weltanor.gcon.csarim2019.Objects.Session;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class SessionInfo extends UpdateActivity {

    /**
     * Filled from the loaded session before any row exists, and read by the presentation click
     * handlers so that each opened presentation receives its session's date.
     */
    String sessionDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_info);

        Typeface typefaceLogo = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        Typeface typefaceText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");
        Typeface typefaceItalic = Typeface.createFromAsset(getAssets(),"fonts/ubuntuitalic.ttf");
        ArrayList<Participant> chairmans = null;
        ArrayList<Presentation> presentations = null;

        //nastavenie fontu pre nadpis okna
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_session_info));
        SS.setSpan (new CustomTypefaceSpan("", typefaceText), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);


        Bundle extras = getIntent().getExtras();
        // The screen relies on a sessionId extra; getLong returns 0 when the key is absent.
        Long sessionIdLong = extras.getLong("sessionId");

        TextView sessionName = findViewById(R.id.sessionName);
        TextView timeDate = findViewById(R.id.timeAndDate);
        TextView hallName = findViewById(R.id.hallName);
        TextView chairmansTitle = findViewById(R.id.chairmansTitle);
        TextView abstractTitle = findViewById(R.id.abstractTitle);
        TextView presentationTitle = findViewById(R.id.presentationTitle);
        WebView abstractText = findViewById(R.id.abstractText);

        sessionName.setTypeface(typefaceText, Typeface.BOLD);
        timeDate.setTypeface(typefaceItalic);
        chairmansTitle.setTypeface(typefaceText, Typeface.BOLD);
        hallName.setTypeface(typefaceText);
        abstractTitle.setTypeface(typefaceText, Typeface.BOLD);
        presentationTitle.setTypeface(typefaceText, Typeface.BOLD);


        try {
            Session info = database.getSessionById(sessionIdLong);
            sessionName.setText(info.getName());
            // Date and time are separated by two spaces, and a trailing space follows the time.
            timeDate.setText(info.getdate() + "  " + info.getTime() + " ");
            hallName.setText(info.gethallName());
            sessionDate = info.getdate();

            // Tu nastavit webview pre abstract
            if(info.getAbstracts().length() > 1){
                abstractTitle.setVisibility(View.VISIBLE);

                // Transparent bcg
                abstractText.setBackgroundColor(Color.TRANSPARENT);
                // Set custom font

                String html_text = "<html><head>"
                        + "<style>"
                        + "@font-face {font-family: \"ubuntu\";"
                        + "src: url(file:///android_asset/fonts/ubuntu.ttf) format(\"truetype\");"
                        + "}"
                        + "body {font-family: ubuntu;"
                        + "margin: 0px;"
                        + "color:" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault))
                        + "}"
                        + "</style></head><body>"
                        + info.getAbstracts()
                        + "</body></html>";

                abstractText.loadDataWithBaseURL(null,html_text, "text/html", "utf-8", null);
            }


            // Chairmen are looked up by the id stored in the loaded session, while presentations
            // below use the id taken from the extras.
            chairmans = database.getChairmans(info.getId());

            presentations = database.getPresentationsBySectionId(sessionIdLong);

        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error nothing below runs, so no chairman or presentation rows are
            // added; the views already filled inside the try block keep their text.
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, //width
                LinearLayout.LayoutParams.WRAP_CONTENT); //height
        layoutParams.setMargins(0,0,0,20);

        // Shared by all chairman rows; each click writes its own idParticipant extra into it,
        // replacing the previous one, before starting ParticipantActivity.
        final Intent intentParticipant = new Intent(this,ParticipantActivity.class);
        LinearLayout lChairman = (LinearLayout) findViewById(R.id.chairmansList);

        for (final Participant participant : chairmans) {
            // The section title is made visible inside the loop, so it appears only when at least
            // one chairman exists.
            chairmansTitle.setVisibility(View.VISIBLE);
            final View layoutChairman = LayoutInflater.from(this).inflate(R.layout.day_hall_button,
                    null,
                    false);

            // Chairman rows reuse the day_hall_button layout and get new params for each row, with
            // the same 20-pixel bottom margin as the presentation rows.
            LinearLayout.LayoutParams day_hall_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, //width
                    LinearLayout.LayoutParams.WRAP_CONTENT); //height
            day_hall_params.setMargins(0,0,0,20);

            layoutChairman.setLayoutParams(day_hall_params);

            TextView icon = (TextView)layoutChairman.findViewById(R.id.iconDay);
            TextView text = (TextView)layoutChairman.findViewById(R.id.textDay);
            icon.setTypeface(typefaceLogo);
            text.setTypeface(typefaceText);
            icon.setText("i");
            text.setText(participant.getName());

            layoutChairman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("idParticipant",participant.getId());
                    intentParticipant.putExtras(bundle);
                    startActivity(intentParticipant);
                }
            });
            lChairman.addView(layoutChairman);
        }

        // Reused like the chairman intent: each click overwrites presentationId and sessionDate
        // before starting PresentationsActivity, and the title below becomes visible only if a
        // presentation exists.
        final Intent intentPresentation = new Intent(this,PresentationsActivity.class);
        LinearLayout lPresentation = (LinearLayout) findViewById(R.id.presentationList);
        for (final Presentation presentation : presentations) {
            presentationTitle.setVisibility(View.VISIBLE);
            final View layoutPresentation = LayoutInflater.from(this).inflate(R.layout.sessioninfo_button,
                    null,
                    false);
            layoutPresentation.setLayoutParams(layoutParams);

            final TextView iconTV = (TextView)layoutPresentation.findViewById(R.id.iconTV);
            final TextView textTV = (TextView)layoutPresentation.findViewById(R.id.nameTV);
            final TextView speakerTV = (TextView)layoutPresentation.findViewById(R.id.speakerTV);
            iconTV.setTypeface(typefaceLogo);
            textTV.setTypeface(typefaceText);
            speakerTV.setTypeface(typefaceItalic);
            iconTV.setText("i");
            iconTV.setPadding(2,2,2,2);
            textTV.setText(presentation.getName());

            //doplnenie mena speaker-a pomocou cyklu
            String speakers = getString(R.string.speakers) + " ";
            // Each speaker name is followed by ", ", then the last two characters are cut off, so
            // speakers A and B give the label, a space, then "A, B". With no speakers the line is
            // hidden, though its text is still set to the bare label.
            if(!presentation.getSpeaker().isEmpty()){
                for (Participant part: presentation.getSpeaker()) {
                    speakers += part.getName() + ", ";
                }
                speakers = speakers.substring(0,speakers.length() - 2);
            }else{
                speakerTV.setVisibility(View.GONE);
            }

            speakerTV.setText(speakers + " ");

            layoutPresentation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("presentationId",presentation.getId());
                    bundle.putString("sessionDate",sessionDate);
                    intentPresentation.putExtras(bundle);
                    startActivity(intentPresentation);
                }
            });
            lPresentation.addView(layoutPresentation);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // goBack only closes this screen. The other two items start their target with
        // FLAG_ACTIVITY_CLEAR_TOP and then finish this activity, so it does not stay on the back
        // stack.
        if(id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            //založenie intentu
            final Intent intent = new Intent(this,Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish(); //zakončenie aktuálnej activty
            return true;
        } else if (id == R.id.search) {
            //založenie intentu
            final Intent intent = new Intent(this,search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish(); //zakončenie aktuálnej activty
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
