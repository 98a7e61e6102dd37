/*
 * Lists the question groups and keeps the list fresh by reloading it about every ten seconds while
 * the screen is in the foreground. onResume shows a progress dialog and calls downloadGroupList();
 * each response, success or failure, rebuilds the shared list, installs a new adapter, closes the
 * dialog and asks start() to post the next reload. onPause cancels the pending reload, and start()
 * posts nothing unless the activity is resumed, so the loop stops in the background. A tap on a
 * group opens Questions for it, unless the group needs identification and no stored password
 * exists, in which case registration is started instead.
 */
package com.weltanor.gcon.csarim2019.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class QuestionGroup extends UpdateActivity {

    Typeface fontSymbol, fontText;
    RecyclerView mRecyclerView;
    /**
     * Final and reused: every response clears it and refills it before a new adapter is built
     * around it.
     */
    final List<VotingHeaders> list = new ArrayList<>();
    VotingRowAdapter adapter;
    Handler handler;
    Runnable refresher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_group);

        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_questions));
        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        setTitle(SS);

        // Created in onCreate on the main thread, so the reload runnable runs on that thread.
        handler = new Handler();
        refresher = new Runnable() {
            @Override
            public void run() {
                downloadGroupList();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending reload; a response arriving after this will not post another,
        // because start() checks the lifecycle state.
        handler.removeCallbacks(refresher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog opened here is closed by opendialog(false) in both response handlers.
        opendialog(true);
        downloadGroupList();
    }

    public void downloadGroupList() {

        gConParams params = new gConParams();

        params.put("dbconnect", Settings.DB);

        client.post("https://api.conference-app.example/legacy/getQuestionsGroup.php", params, new gConHttpResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Cleared before parsing, so a repeated reload never piles up duplicate rows.
                    list.clear();

                    JSONObject json = new JSONObject(response);
                    JSONArray entry = json.getJSONArray("question");
                    int i, e = entry.length();

                    // With groups present the list is one header row followed by one row per
                    // group; for 2 groups that is 3 rows.
                    if (e > 0) {
                        SpannableString name = new SpannableString(getResources().getString(R.string.select_question_group));
                        list.add(new VotingHeaders(name, "", new Intent(), VotingHeaders.HEADER_TYPE));

                        for (i = 0; i < e; i++) {

                            JSONObject jsonChildNode = entry.getJSONObject(i);

                            SpannableString title = new SpannableString(jsonChildNode.getString("name"));
                            // Type 0 labels the group as identified; any other type labels it
                            // anonymous.
                            String over = jsonChildNode.getInt("type") == 0 ? getResources().getString(R.string.identify) : getResources().getString(R.string.anonymous);
                            // The label keeps a trailing space, and the check in the click handler
                            // compares against the string with that same space.
                            over =  over + " ";
                            // Declared final so the click listener created in this iteration
                            // captures this group's own id.
                            final String id = jsonChildNode.getString("id");

                            final Intent intentGroup = new Intent(QuestionGroup.this, Questions.class);

                            final String statusText = over;

                            View.OnClickListener onClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // statusText carries a trailing space
                                        if(statusText.equals(getResources().getString(R.string.identify) + " ") && database.getUserPassword().equals("")) {
                                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_registration_needed),Toast.LENGTH_SHORT).show();
                                            checkPrivateRegistration();
                                            finish();
                                        } else {
                                            Bundle bundle = new Bundle();
                                            // Questions receives the group id and the group name
                                            // as its title.
                                            bundle.putString("idGroup", id);
                                            bundle.putString("title", title.toString());
                                            intentGroup.putExtras(bundle);
                                            startActivity(intentGroup);
                                        }
                                    } catch (SQLException e) {
                                        // If the password lookup throws, the tap does nothing
                                        // beyond logging the stack trace.
                                        e.printStackTrace();
                                    }
                                }
                            };
                            list.add(new VotingHeaders(title, over, onClick, VotingHeaders.MULTI_DOWN_BUTTON));
                        }
                    } else {
                        // With an empty array the list holds only one header row with the
                        // empty-list message.
                        SpannableString name = new SpannableString(getResources().getString(R.string.empty_questions));
                        list.add(new VotingHeaders(name, "", new Intent(), VotingHeaders.HEADER_TYPE));
                    }
                    // A new adapter and layout manager are set on every reload rather than the old
                    // adapter being notified.
                    adapter = new VotingRowAdapter(list, getApplicationContext());

                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setClickable(true);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSONException, so the progress dialog is always closed once a
                // response arrives.
                opendialog(false);

                // Schedules the next reload 10000 ms (10 s) from now.
                start(true, 10000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                // Failure replaces the whole list with a single error row, and a retry is still
                // scheduled below.
                list.clear();
                SpannableString name = new SpannableString(getResources().getString(R.string.error_network));
                list.add(new VotingHeaders(name, "", new Intent(), VotingHeaders.HEADER_TYPE));
                adapter = new VotingRowAdapter(list, getApplicationContext());

                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
                mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                mRecyclerView.setClickable(true);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(adapter);
                opendialog(false);

                start(true, 10000);
            }
        });

    }

    /**
     * Posts refresher after time milliseconds only when refresh is true and the activity is at
     * least RESUMED.
     */
    private void start(Boolean refresh, int time) {
        if(refresh && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // Removing before posting keeps at most one reload pending, even if two responses
            // arrive close together.
            handler.removeCallbacks(refresher);
            handler.postDelayed(refresher, time);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // CLEAR_TOP removes the activities above an existing Navigation instance in the task, then
        // this screen closes.
        if(id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
