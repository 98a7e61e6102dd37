/*
 * Lists the active participants from the local database as buttons, each opening
 * ParticipantActivity for that participant, and falls back to a single empty-search header when
 * there are none. The options menu goes back, to the main navigation, or to search.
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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.DifferentRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Headers;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Speakers extends UpdateActivity {

    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);

        //SET FONTS
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        // Heading above the list; it is hidden when there are no speakers.
        TextView head = (TextView)findViewById(R.id.speakersTitle);
        head.setTypeface(bold, Typeface.BOLD);

        // NADPIS V HORNI LISTE
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_speakers));
        // Applies the ubuntu typeface to the whole action bar title.
        SS.setSpan(new CustomTypefaceSpan("", bold), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        List<Headers> prepareList = new ArrayList<>();

        List<Participant> speakers = null;
        try {
            // On a database error the method returns once the layout is set, so the screen shows
            // no list at all.
            speakers = database.getActiveParticipants();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        if(!speakers.isEmpty()) {
            for (Participant speaker: speakers) {
                // Each row carries its own intent, whose "idParticipant" extra holds that
                // participant's id.
                Intent intent = new Intent(this, ParticipantActivity.class);
                Bundle b = new Bundle();
                b.putLong("idParticipant", speaker.getId());
                intent.putExtras(b);
                SpannableString generalSS = new SpannableString(speaker.getNameOrder());
                // Each row shows the participant's name from getNameOrder, with an empty second
                // text.
                prepareList.add(new Headers(generalSS, "", intent, Headers.SINGLE_BUTTON));
            }
        } else {
            head.setVisibility(View.GONE);
            SpannableString generalSS = new SpannableString(getResources().getString(R.string.empty_search));
            // Header row with a null second text and no intent, so tapping it has no target.
            prepareList.add(new Headers(generalSS, null, null, Headers.HEADER_TYPE));
        }

        rv = (RecyclerView)findViewById(R.id.recyclerView);
        DifferentRowAdapter adapter;
        adapter = new DifferentRowAdapter(prepareList,this);
        RecyclerView.LayoutManager mLayoutManager;
        // Plain top-down list, in the order the database returned the participants.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();

        if (id_item == R.id.goBack) {
            finish();
            return true;
        }
        if (id_item == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        // Search opens the search activity with CLEAR_TOP and finishes this screen, as showMenu
        // does with Navigation.
        if (id_item == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
