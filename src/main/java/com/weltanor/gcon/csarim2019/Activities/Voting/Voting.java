/*
 * Shows the options of one voting's current question and lets the user add, remove or clear their
 * answers. updateList polls the server with the voting id and current question id, 2.5 seconds
 * after each reply and 5 seconds after a failure, through Handler h and Runnable r, which onResume
 * starts. When the reply's running flag is false, the option rows are rebuilt from the returned
 * question: options already answered are marked and counted against the question's maximum.
 * sendAnswer, deleteAnswer and resetAnswers cancel the pending poll on success, reset idQuestion
 * and refresh at once with opendialog. Pausing stops polling and finishes the activity.
 */
package com.weltanor.gcon.csarim2019.Activities.Voting;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voting extends UpdateActivity {

    VotingRowAdapter adapter;
    RecyclerView mRecyclerView;
    /**
     * Option rows, cleared and refilled on each rebuild and handed to a new adapter each time.
     */
    final List<VotingHeaders> optionsList = new ArrayList<>();
    /**
     * Voting id from the launching intent, sent as id_group on every poll.
     */
    String idVote;
    Boolean result;
    String idParticipant;
    /**
     * Id of the question shown, kept as text. It is "0" before a question loads, after any answer
     * change and when the voting is empty, and it is sent as id_question on each poll.
     */
    String idQuestion;
    String currentQuestion;
    /**
     * The question's answer limit, from the "maximum" field of the last rebuild.
     */
    int max;
    /**
     * Number of options found among the user's answers in the last rebuild. Click listeners read
     * max and count when tapped, so they always see the values from the latest rebuild, not from
     * when the row was built.
     */
    int count;
    Thread noveVlakno;
    //Grafika
    Typeface fontSymbol;
    Typeface fontText;
    //Vlakna
    Runnable r;
    Handler h;
    /**
     * The last toast shown, kept so the next toast can cancel it instead of queuing behind it.
     */
    Toast t;
    LinearLayout clearButton;
    TextView clearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);
        // The activity must be started with extras holding idVoting and idParticipant, as
        // SelectVoting supplies them.
        Bundle b = getIntent().getExtras();
        idVote = b.getString("idVoting");
        idParticipant = b.getString("idParticipant");
        noveVlakno = new Thread();
        idQuestion = "0";
        count = 0;

        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        //Nastavenie headeru
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_voting));        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        clearButton = (LinearLayout) findViewById(R.id.clearBtn);
        // Periodic polls run without the dialog, unlike the refresh that follows a user action.
        r = new Runnable() {
            @Override
            public void run() {
                updateList(false);
                Log.e("Voting", "Now updated");
            }
        };

        // One Handler for the activity's whole life, so start(), onPause and the answer handlers
        // all remove r from the same queue.
        h = new Handler();

        clearText = (TextView) findViewById(R.id.clearButtonText);
        clearText.setTypeface(fontText);

        // Kept hidden until a question arrives, and set to GONE again when the voting has no
        // question.
        clearButton.setVisibility(View.INVISIBLE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every answer to the shown question and blanks currentQuestion.
                resetAnswers(idQuestion);
                currentQuestion = "";
            }
        });
    }

    /**
     * When dialog is true, opendialog is shown in onStart and hidden in onFinish around the
     * request; the periodic poll passes false.
     */
    public void updateList(boolean dialog) {

        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("id_group", idVote);
        params.put("id_question", idQuestion);
        params.put("action", "isStillRunning");

        client.post("https://api.conference-app.example/voting.php", params, new gConHttpResponseHandler(this) {

            @Override
            public void onStart() {
                super.onStart();
                if(dialog==true) opendialog(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(dialog==true) opendialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Log.e("VotingResponse", response);
                    JSONObject obj = new JSONObject(response);

                    // A true running flag leaves the current rows as they are; only false rebuilds
                    // the list. In both cases the next poll is scheduled below.
                    if (!obj.getBoolean("running")) {
                        //Ak ziadne otazky nie su, zobrazi sa hlaska o prazdnom hlasovani
                        if (obj.isNull("data")) {
                            // A null data field means there is no question, so the list shows only
                            // the empty-voting header and idQuestion goes back to "0".
                            optionsList.clear();
                            clearButton.setVisibility(View.GONE);
                            idQuestion = "0";
                            SpannableString spanString = new SpannableString
                                    (getResources().getString(R.string.empty_voting));
                            optionsList.add(new VotingHeaders(spanString, "", new Intent(), VotingHeaders.HEADER_TYPE));
                        } else {
                            optionsList.clear();
                            final JSONObject data = obj.getJSONObject("data");
                            // options holds objects with id and text; answers holds the ids of the
                            // options this user has picked.
                            JSONArray options = data.getJSONArray("options");
                            JSONArray answers = data.getJSONArray("answers");
                            idQuestion = data.getString("id");
                            max = data.getInt("maximum");
                            // Reset here and rebuilt by the matching loop below, so count reflects
                            // only this reply.
                            count = 0;
                            clearButton.setVisibility(View.VISIBLE);
                            final int size = options.length();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    final JSONObject currentOption = options.getJSONObject(i);
                                    SpannableString spanString = new SpannableString(currentOption.getString("text"));
                                    final String jeOdpoved;
                                    // Each option is checked against every answer id. A match
                                    // marks the option "e" and adds one to count; otherwise it
                                    // stays "f". Example: options 1, 2 and 3 with answers [2, 3]
                                    // mark options 2 and 3 and leave count at 2.
                                    final int dalsiaInt = answers.length();
                                    if (dalsiaInt > 0) {
                                        String dalsia = "f";
                                        for (int j = 0; j < dalsiaInt; j++) {
                                            if (currentOption.getInt("id") == answers.getInt(j)) {
                                                Log.e("Shoda", "YES");
                                                dalsia = "e";
                                                count++;
                                            }
                                        }
                                        jeOdpoved = dalsia;
                                    } else {
                                        jeOdpoved = "f";
                                    }

                                    View.OnClickListener answerListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // A marked option is toggled off by deleting its
                                                // answer; an unmarked one is sent only while count
                                                // is below max. With max 2 and count 2 from the
                                                // example, tapping option 1 shows the limit toast
                                                // instead. The question id comes from data, not from
                                                // the idQuestion field.
                                                if (jeOdpoved.equals("e")) {
                                                    deleteAnswer(data.getString("id"), currentOption.getString("id"));
                                                } else if (count < max) {
                                                    sendAnswer(data.getString("id"), currentOption.getString("id"));
                                                } else {
                                                    if (t != null) {
                                                        t.cancel();
                                                    }
                                                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_answers) +" ("+String.valueOf(max)+")", Toast.LENGTH_SHORT);
                                                    t.show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    };
                                    // The "e"/"f" marker is stored in the row together with its
                                    // click listener.
                                    optionsList.add(new VotingHeaders(spanString, "", answerListener, VotingHeaders.SINGLE_BUTTON, jeOdpoved));
                                }
                            } else {
                                SpannableString spanString = new SpannableString
                                        (getResources().getString(R.string.empty_voting));
                                optionsList.add(new VotingHeaders(spanString, "", new Intent(), VotingHeaders.HEADER_TYPE));
                            }
                        }

                        // Rebuilt from scratch on every reply that is not running, whether or not
                        // the data changed.
                        adapter = new VotingRowAdapter(optionsList, getApplicationContext());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                        mRecyclerView.setClickable(true);
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after parse errors too, so polling continues; start() drops the request
                // once the activity is finishing.
                start(true, 2500);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                Log.e("Success", "FALSE");
                // After a failure the rows stay as they were and the next poll is tried after a
                // longer delay.
                start(true, 5000);
            }
        });
    }

    public void start(Boolean onoff, int delay) {
        // Removing before posting leaves at most one queued r when replies and user actions
        // overlap. The isFinishing guard ends the loop once the activity is closing.
        if (onoff && !isFinishing()) {
            h.removeCallbacks(r);
            h.postDelayed(r, delay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero delay polls at once through the Handler instead of calling updateList directly.
        start(true, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        h.removeCallbacks(r);
        // Because the activity finishes whenever it leaves the foreground, it never resumes with
        // old state; any later visit starts fresh from the intent extras.
        finish();
    }

    public void sendAnswer(String question_id, String option_id) {

        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("id_option", option_id);
        params.put("id_question", question_id);
        // id_group is sent empty here, unlike in the poll.
        params.put("id_group","");
        params.put("action", "setAnswer");
        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.conference-app.example/voting.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                opendialog(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Cancels the pending poll and resets idQuestion to "0", then polls at once with
                // the dialog, so the marks and count reflect the new answer. A confirmation toast
                // replaces any earlier one.
                h.removeCallbacks(r);
                idQuestion = "0";
                updateList(true);
                if (t != null) {
                    t.cancel();
                }
                t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_voting_sent), Toast.LENGTH_SHORT);
                t.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The pending poll is not cancelled on failure, so polling continues and the rows
                // stay unchanged.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                Log.e("Finish", "true");
                opendialog(false);
            }
        });

    }

    /**
     * Removes a single option's answer and sends no id_group. On success it refreshes the same way
     * sendAnswer does, but shows no toast.
     */
    public void deleteAnswer(String question_id, String option_id) {

        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("id_option", option_id);
        params.put("id_question", question_id);
        params.put("action", "deleteAnswer");
        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.conference-app.example/voting.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                opendialog(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                h.removeCallbacks(r);
                idQuestion = "0";
                updateList(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // As with sendAnswer, polling continues and the rows stay unchanged on failure.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                Log.e("Finish", "true");
                opendialog(false);
            }
        });

    }

    /**
     * Uses the same deleteAnswer action with deleteAll set and no option id, so every answer to
     * the question is removed.
     */
    public void resetAnswers(String question_id) {

        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("id_question", question_id);
        params.put("action", "deleteAnswer");
        params.put("deleteAll", "true");
        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.conference-app.example/voting.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                opendialog(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                h.removeCallbacks(r);
                idQuestion = "0";
                updateList(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only a toast appears; the answers and the polling loop are left as
                // they were.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                Log.e("Finish", "true");
                opendialog(false);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // goBack only finishes this screen; showMenu returns to Navigation with
        // FLAG_ACTIVITY_CLEAR_TOP and then finishes.
        if (id == R.id.goBack) {
            finish();
            return true;
        }
        if (id == R.id.showMenu) {
            Intent navigation = new Intent(this, Navigation.class);
            navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(navigation);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
