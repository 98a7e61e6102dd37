/*
 * Shows one poster topic, read from the database by the "id_topic" extra, with its posters listed
 * in a RecyclerView. Each poster becomes a Headers row holding its title, a localized authors line
 * and its own Intent to PosterDetail carrying "posterId". DifferentRowAdapter renders those rows,
 * and the options menu closes this screen or moves to navigation or search.
 */
package com.weltanor.gcon.csarim2019.Activities.Poster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Interfaces.ITwoLineButton;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.DifferentRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Headers;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Poster_topic;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PosterTopicInfo extends UpdateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole view is built here. If SQLException is thrown, it is printed and the list
        // stays empty with only the title and fonts applied.
        setContentView(R.layout.activity_poster_topic_info);
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");


        //Nastaveni nazvu
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(getString(R.string.title_activity_topic_info));
        spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(spannableTitle);

//  Ziskani id tematu z predchozi aktivity
        final Long id_topic = getIntent().getExtras().getLong("id_topic");

//Identyfikace promennych
        final TextView topicName = findViewById(R.id.topicName);
        final TextView posterTitle = findViewById(R.id.posterTitle);


//Urpava pisma
        topicName.setTypeface(font, Typeface.BOLD);
        posterTitle.setTypeface(font, Typeface.BOLD);

//Ziskani dat o topicu
        try {
            // The topic carries both its name and its posters, so a single query fills the heading
            // and the list.
            final Poster_topic posterTopic = database.getPostersByTopicId(id_topic);
            final List<ITwoLineButton> posters = posterTopic.getPosters();

            final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            topicName.setText(posterTopic.getName());
            final List<Headers> list = new ArrayList<>();

            // Unlike the shared Intent in Posters, every row gets its own Intent, so each keeps
            // its own poster id until tapped.
            for(ITwoLineButton i : posters){
                final Intent intent = new Intent(this, PosterDetail.class);
                Bundle b = new Bundle();
                b.putLong("posterId", i.getId());

                intent.putExtras(b);
                String auths = i.secondLine();
                // The authors line is the localized label, a space, then secondLine. If secondLine
                // is "A, B", the row shows that label followed by " A, B".
                String newAuth = getResources().getString(R.string.authors) + " " + auths;
                SpannableString ss = new SpannableString(i.firstLine());
                // MULTI_DOWN_BUTTON is the row type passed to DifferentRowAdapter for every entry
                // here.
                list.add(new Headers(ss, newAuth, intent, Headers.MULTI_DOWN_BUTTON));
            }

            DifferentRowAdapter simpleAdapter = new DifferentRowAdapter(list, this);
            // This second layout manager replaces the one set above, so the list ends up as a
            // vertical, non-reversed list tied to the activity context.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(simpleAdapter);



        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the session-info menu; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    /**
     * goBack finishes this screen. showMenu and search launch their screens with
     * FLAG_ACTIVITY_CLEAR_TOP and finish this one. Any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            final Intent intent = new Intent(PosterTopicInfo.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.search) {
            final Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
