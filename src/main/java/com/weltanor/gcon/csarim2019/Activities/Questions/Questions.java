/*
 * Shows the questions of one group as a list that reloads itself every three seconds while the
 * screen is in the foreground. onResume starts a download, and each reply, good or failed, hides
 * the progress dialog and asks start to post the next download. start only posts while the
 * activity is resumed, so onPause removing the callback ends the cycle. The two sort buttons flip
 * sortLikes through changeSort, which forces an immediate reload with the other sort order sent to
 * the server. The server reply also decides whether the send button shows, whether the screen
 * closes, and which like and author settings each question row passes to the detail screen.
 */
package com.weltanor.gcon.csarim2019.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.Voting.VotingHeaders;
import com.weltanor.gcon.csarim2019.Library.Recycler.Voting.VotingRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questions extends UpdateActivity {
    Handler handler;
    Runnable refreshTask;
    Typeface fontSymbol, fontText;
    String idGroup,idParticipant;
    LinearLayout sendButton;
    /**
     * True when questions are sorted by likes, false when sorted by approval date; it starts false
     * and only changeSort flips it.
     */
    Boolean sortLikes;
    /**
     * The rows shown by the adapter; each successful download clears and refills it, then hands it
     * to the adapter again.
     */
    final List<VotingHeaders> list = new ArrayList();
    RecyclerView mRecyclerView;
    VotingRowAdapter adapter;
    TableLayout switch1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        //Přidání názvu
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the idGroup and title extras; if it has no extras at
        // all, these getString calls fail.
        idGroup = extras.getString("idGroup");
        SpannableStringBuilder title_stylished = new SpannableStringBuilder(extras.getString("title"));
        // Applies the text font to the whole title, from index 0 to its length.
        title_stylished.setSpan(new CustomTypefaceSpan("", fontText), 0, title_stylished.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title_stylished);

        //Načtení předvoleb hlasování
        try {
            // If the database read throws, the participant id stays null.
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        sortLikes = false;
        final LinearLayout sortByTime = (LinearLayout) findViewById(R.id.SortByDate);
        final LinearLayout sortbyLikes = (LinearLayout) findViewById(R.id.SortByLikes);
        final TextView sortByTimeText = (TextView) findViewById(R.id.SortByDateText);
        final TextView sortByLikesText = (TextView) findViewById(R.id.SortByLikesText);
        sendButton=(LinearLayout) findViewById(R.id.sendButton);
        TextView sendIcon=(TextView) findViewById(R.id.sendIco);
        TextView sendText=(TextView) findViewById(R.id.send);
        switch1 = (TableLayout) findViewById(R.id.switch1);

        sortByLikesText.setTypeface(fontText);
        sortByTimeText.setTypeface(fontText);
        sendIcon.setTypeface(fontSymbol);
        sendText.setTypeface(fontText);

        sortByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while sorting by likes, so tapping the already selected date button
                // does nothing; the styles are swapped first, then changeSort flips the flag and
                // reloads.
                if (sortLikes) {
                    sortByTime.setBackgroundResource(R.drawable.switched_button);
                    sortByTimeText.setTypeface(fontText, Typeface.BOLD);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortbyLikes.setBackgroundResource(R.drawable.un_switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.NORMAL);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }
            }
        });

        sortbyLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the date button: acts only while sorting by date, so a second tap on
                // likes is ignored.
                if(!sortLikes){
                    sortbyLikes.setBackgroundResource(R.drawable.switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.BOLD);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortByTime.setBackgroundResource(R.drawable.un_switched_button);
                    sortByTimeText.setTypeface(fontText,Typeface.NORMAL);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }
            }
        });

        //Klik na tlačítko pro zaslání
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group id is passed to the send screen.
                Intent intent = new Intent(Questions.this, QuestionSend.class);
                Bundle b = new Bundle();
                b.putString("idGroup", idGroup);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        //Inicializace adapteru pro RecyclerView
        adapter = new VotingRowAdapter(list, getApplicationContext());
        // A plain vertical, non-reversed list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        handler = new Handler();
        // Each run performs one download, and that download's callbacks schedule the following
        // run.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                downloadQuestions();
            }
        };
    }
    /**
     * Posts refreshTask after time milliseconds only when repeat is true and the activity is at
     * least RESUMED; removing first leaves a single pending run. Any other case just cancels, so a
     * start(true, 3000) that arrives after onPause posts nothing.
     */
    public void start(Boolean repeat, int time) {
        if (repeat && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, time);
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is closed by the download's success or failure callback.
        opendialog(true);
        downloadQuestions();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending reload; a reply still in flight cannot restart it, because start
        // checks the RESUMED state.
        handler.removeCallbacks(refreshTask);
    }

    public void downloadQuestions(){
        //Sestavení parametrů pro dotaz
        gConParams client_params = new gConParams();
        client_params.put("dbconnect", Settings.DB);
        client_params.put("id", idGroup);
        // The server receives either "likes" or "date_approved" as the sorting key.
        if(sortLikes){
            client_params.put("sorting", "likes");
        }
        else{
            client_params.put("sorting", "date_approved");
        }

        client.post("https://api.conference-app.example/legacy/getQuestions.php", client_params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared before parsing, so every reply replaces the rows instead of adding to
                // them.
                list.clear();
                try {
                    JSONObject Level1=new JSONObject(responseString);
                    Log.e("Response",responseString);

                    JSONArray Questions = Level1.getJSONArray("questions");
                    int count_questions = Questions.length();
                    if(count_questions>0 ){ //Pokud jsou otázky
                        Boolean hideLikes;
                        Boolean anonymous;

                        // A likes value of 1 gives hideLikes false; any other value gives true.
                        if (Level1.getInt("likes") == 1) { //Obecné likes/dislikes
                            hideLikes = false;
                        }
                        else{
                            hideLikes = true;
                        }

                        // A type of 1 marks the group as anonymous; any other value does not.
                        if (Level1.getInt("type") == 1) { //Zobrazení autora příspěvku
                            anonymous = true;
                        }
                        else{
                            anonymous = false;
                        }



                        // playing 2 shows the send button, playing 0 closes the screen, and any
                        // other value hides the button; this check runs only when there are
                        // questions.
                        if(Level1.getInt("playing")==2) {
                            sendButton.setVisibility(View.VISIBLE);
                        }
                        else if (Level1.getInt("playing") == 0) {
                            finish();
                        }
                        else{
                            sendButton.setVisibility(View.GONE);
                        }

                        Log.e("Anonymous", anonymous.toString());

                        for (int i = 0; i < count_questions; i++) { //Nastavení jednotlivých otázek
                            JSONObject Question=Questions.getJSONObject(i);
                            SpannableString title=new SpannableString(Question.getString("original"));
                            // For example, likes "5" and dislikes "2" give "<like label>: +5 / -2
                            // " with a trailing space.
                            String vote=getResources().getString(R.string.like)+": +"+Question.getString("likes")+ " / -"+Question.getString("dislikes")+" ";
                            //Přidání obsluhy pro kliknutí
                            Intent intentQuestion = new Intent(Questions.this, QuestionDetail.class);
                            final String id=Question.getString("id");
                            View.OnClickListener click = new View.OnClickListener() {
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    b.putString("idQuestion", id);
                                    // The "likes" extra carries the hideLikes value, so true means
                                    // likes are hidden.
                                    b.putBoolean("likes", hideLikes);
                                    b.putBoolean("anonymous", anonymous);
                                    intentQuestion.putExtras(b);
                                    startActivity(intentQuestion);
                                }

                                ;
                            };
                            list.add(new VotingHeaders(title, vote, click, VotingHeaders.MULTI_DOWN_BUTTON));
                        }
                    }
                    else{
                        SpannableString title=new SpannableString(getResources().getString(R.string.empty_questions));
                        // With no questions, a single header row shows the empty message and gets
                        // a blank intent.
                        list.add(new VotingHeaders(title, "", new Intent(), VotingHeaders.HEADER_TYPE));
                    }
                    adapter.updateList(list);

                    // Runs even when the list is empty; in that case playing 0 only hides the
                    // button and does not close the screen.
                    if(Level1.getInt("playing")==2) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        sendButton.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a JSON error, so the dialog always closes and polling
                // continues every 3000 ms.
                opendialog(false);
                start(true, 3000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A failed request keeps the polling cycle going as well, showing a short network
                // toast each time.
                opendialog(false);
                start(true, 3000);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Tlačítko zpět a home
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // goBack just closes this screen.
        if (id == R.id.goBack) {
            finish();
            return true;
        }
        if (id == R.id.showMenu) {
            Intent subActivity = new Intent(this, Navigation.class);
            // CLEAR_TOP returns to an existing navigation screen, removing the screens above it,
            // and this one is also finished.
            subActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(subActivity);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Přepínač řazení
    public void changeSort() {
            // The dialog is closed by the reload's callbacks; start(true, 0) cancels the pending
            // run and reloads at once with the flipped order, but only while the activity is
            // resumed.
            opendialog(true);
        if(sortLikes){
            sortLikes=false;
        }
        else{
            sortLikes=true;
        }
        start(true,0);
    }
}
