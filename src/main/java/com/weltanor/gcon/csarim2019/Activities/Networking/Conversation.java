/*
 * Shows the conversation list of the networking feature, filled from a server response. onResume
 * first attaches a one-row placeholder list and then calls downloadConversation, which posts a
 * request and, on success, parses the JSON into rows and replaces the RecyclerView adapter. Each
 * row's timestamp passes through formatDate. The options menu either closes the screen or returns
 * to Navigation.
 */
package com.weltanor.gcon.csarim2019.Activities.Networking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.Networking.ConversationAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Networking.ConversationObj;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends UpdateActivity {
    /**
     * Assigned in onResume and assigned again in the success callback, which looks the view up
     * anew before attaching the downloaded rows.
     */
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // The whole title, from 0 to its length, gets the asset font through CustomTypefaceSpan;
        // SPAN_EXCLUSIVE_INCLUSIVE also makes the span cover text appended at its end.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_conversations));
        SS.setSpan(new CustomTypefaceSpan("", typeFace), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A single header row with the empty-conversations text is shown first, so the list has
        // content while the download runs and keeps it if the response cannot be parsed.
        List<ConversationObj> mCollection = new ArrayList<>();
        mCollection.add(new ConversationObj(getResources().getString(R.string.empty_conversations),"",ConversationObj.HEADER_TYPE));

        // A new adapter and layout manager are built on every resume, replacing whatever the list
        // showed before.
        ConversationAdapter mAdapter = new ConversationAdapter(mCollection, getApplicationContext());
        LinearLayoutManager Manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(Manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // Called after the placeholder is attached; its callback swaps in a second adapter later.
        downloadConversation();
    }

    public void downloadConversation() {
        // opendialog gets true here and false on both the success and the failure path, so each
        // request is paired with one true call and one false call.
        opendialog(true);
        final gConParams params = new gConParams();
        final List<ConversationObj> mCollection = new ArrayList<>();

        params.put("database", Settings.DB);
        params.put("action", "getConversations");

        // The request carries the database name from Settings and the action getConversations.
        client.post("https://api.conference-host.example/networking.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                Log.e("ConversationObj", responseString);

                try {
                    JSONObject mainObject = new JSONObject(responseString);
                    // getJSONArray throws JSONException when the key is missing or is not an
                    // array; the catch then skips the whole rebuild, leaving the placeholder from
                    // onResume.
                    JSONArray conversationObj = mainObject.getJSONArray("conversations");
                    Log.e("ConversationObj", conversationObj.toString());
                    int conversationObjLength = conversationObj.length();

                    if (conversationObjLength > 0) {
                        // One Intent for the messages screen is created before the loop, and the
                        // same instance goes to every row; no extras are added to it here.
                        Intent mIntent = new Intent(Conversation.this, messages.class);

                        JSONObject objectInfo;
                        for (int index = 0; index < conversationObjLength; index++) {
                            // Each element must carry id as a long, name, time and unread as an
                            // int; a missing or mistyped field throws, and the rows collected so
                            // far are dropped because the adapter is only set inside the try.
                            objectInfo = conversationObj.getJSONObject(index);

                            Long ID = objectInfo.getLong("id");
                            String mName = objectInfo.getString("name");
                            Log.e("ID", String.valueOf(ID));
                            // time goes through formatDate, so an unparseable value becomes an
                            // empty string instead of an error.
                            String timestamp = formatDate(objectInfo.getString("time"));
                            int unread = objectInfo.getInt("unread");

                            mCollection.add(new ConversationObj(ID,mName,timestamp, unread,mIntent,ConversationObj.MULTI_UP_BUTTON));
                        }

                        Log.e("List", String.valueOf(mCollection.size()));
                    }

                    // An empty array leaves the list empty here, so the new adapter gets the same
                    // placeholder header as onResume.
                    if (mCollection.isEmpty()) {
                        mCollection.add(new ConversationObj(getResources().getString(R.string.empty_conversations), "", ConversationObj.HEADER_TYPE));
                    }

                    ConversationAdapter mAdapter = new ConversationAdapter(mCollection, getApplicationContext());
                    LinearLayoutManager Manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setClickable(true);
                    mRecyclerView.setLayoutManager(Manager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the catch, so it runs whether parsing succeeded or failed.
                opendialog(false);
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                // On a request failure the list keeps the rows set in onResume and an error toast
                // is shown; i is the HTTP status code that gets logged.
                createToast(getResources().getString(R.string.error_network));
                Log.e("Chyba", String.valueOf(i));
                opendialog(false);
            }
        });
    }

    /**
     * Parses the server's yyyy-MM-dd HH:mm:ss text with an English-locale parser and re-prints it
     * as dd.MM.yyyy HH:mm:ss. On a ParseException the initial empty string is returned.
     */
    public String formatDate(String original) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date;
        String formatedDate = "";
        try {
            date = sdf.parse(original);
            // The output keeps every field but reverses the date part and joins it with dots, so
            // yyyy-MM-dd becomes dd.MM.yyyy with the time unchanged; this formatter uses the
            // device's default locale, unlike the parser.
            SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            formatedDate = df2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatedDate;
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

        // goBack only closes this activity and returns to whatever started it.
        if (id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Navigation instance forward and removes
            // the activities above it; finish() also closes this screen.
            Intent mIntent = new Intent(Conversation.this, Navigation.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
