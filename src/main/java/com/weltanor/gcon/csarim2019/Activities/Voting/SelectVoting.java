/*
 * Lists the votings the server returns and opens the chosen one in the Voting screen. onResume
 * fetches the list at once, and every reply, success or failure, schedules the next fetch through
 * the shared Runnable r and Handler h: 20 seconds after a success and 10 after a failure. onPause
 * cancels any pending fetch. Both reply paths record what they last rendered in oldJson, so a
 * repeated reply leaves the rows untouched. Each row's click listener checks the Wi-Fi network and
 * the user's registration before passing the voting id and participant id to Voting.
 */
package com.weltanor.gcon.csarim2019.Activities.Voting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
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
import com.weltanor.gcon.csarim2019.Security.User;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVoting extends UpdateActivity {

    /**
     * Replaced by a new instance each time the rows are rebuilt, and the RecyclerView is given
     * that new instance.
     */
    VotingRowAdapter adapter;
    RecyclerView mRecyclerView;
    /**
     * Rows shown in the RecyclerView, cleared and refilled in place on each rebuild. With votings
     * present, the first row is a title header followed by one row per voting.
     */
    final List<VotingHeaders> list = new ArrayList<>();
    //Strings pre json object
    String oldJson = "";
    //Grafika
    Typeface fontSymbol;
    Typeface fontText;
    //Vlakna
    Runnable r;
    /**
     * Created by start() and therefore null until the first reply arrives, which is why onPause
     * checks it.
     */
    Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voting);

        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        //Nastavenie headeru
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_voting));        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The span set just above draws the whole title in the text font.
        setTitle(SS);

        // Only calls downloadVotingList, so each fetch starts either from onResume or from the
        // reply to the previous fetch via start().
        r = new Runnable() {
            @Override
            public void run() {
                downloadVotingList();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (h != null) {
            // Stops the polling loop while the screen is hidden. start() also refuses to post
            // unless the activity is resumed, so a reply that arrives after pausing cannot restart
            // the loop.
            h.removeCallbacks(r);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches immediately on every resume, and the reply restarts the periodic refresh that
        // onPause cancelled.
        downloadVotingList();
    }

    public void downloadVotingList() {
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "getVotingList");
        Log.e("Params", String.valueOf(params));

        // Only the database and action parameters are sent. The reply must be a JSON object with a
        // "votings" array whose items carry name, anonymous, id and ssid.
        client.post("https://api.conference-app.example/voting.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Log.e("json", response);
                    //Ak sa odpoved z minuleho requestu rovna nynajsej odpovedi;
                    // znamena to, ze nie je potrebne vykonavat nic, kedze sa zoznam hlasovani nezmenil.
                    if (oldJson.equals(response)) {
                        Log.e("Response is same", "true");
                    } else {
                        // Stored before parsing, so a body that then fails to parse still counts
                        // as current. It is not parsed again until the server sends a different
                        // body.
                        oldJson = response; //oldJson je globalna premenna
                        list.clear();
                        JSONObject obj = new JSONObject(response);
                        JSONArray votingsArray = obj.getJSONArray("votings");
                        final int size = votingsArray.length();
                        // With at least one voting, a title header precedes the voting rows; with
                        // none, only the single empty-voting header is shown. Example: two votings
                        // give three rows, the header plus two.
                        if (size > 0) {
                            SpannableString spanString = new SpannableString
                                    (getResources().getString(R.string.select_voting));
                            list.add(new VotingHeaders(spanString, "", new Intent(), VotingHeaders.HEADER_TYPE));
                            for (int i = 0; i < size; i++) {
                                final JSONObject currentVoting = votingsArray.getJSONObject(i);
                                //nazov hlasovania

                                spanString = new SpannableString(currentVoting.getString("name"));
                                String anonymous = "";
                                // anonymous 0 means the voter must be identified, and any other
                                // value means anonymous voting. The chosen label gets a trailing
                                // space and is compared in the click check below against the
                                // identify label plus that same space.
                                if (currentVoting.getInt("anonymous") == 0) {
                                    anonymous = getResources().getString(R.string.identify);
                                } else {
                                    anonymous = getResources().getString(R.string.anonymous);
                                }

                                anonymous = anonymous + " ";
                                final String finalAnonymous = anonymous;
                                final Intent votingIntent = new Intent(SelectVoting.this, Voting.class);
                                final String finalIdVoting = currentVoting.getString("id");
                                // An ssid of "" or "nothing" means the voting has no network
                                // restriction; any other value must match the connected network.
                                final String finalSsid = currentVoting.getString("ssid");

                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // WifiManager's getSSID may report the name wrapped in
                                        // double quotes, so the substring drops the first and last
                                        // character before comparing: a reported "Hall" with its
                                        // quotes becomes Hall. On a mismatch with a restricted
                                        // voting, a toast names the required network and the
                                        // voting is not opened.
                                        if (wifiName().length() > 1) {
                                            if (!wifiName().substring(1, wifiName().length() - 1).equals(finalSsid) && !finalSsid.equals("") && !finalSsid.equals("nothing")) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.voting_wifi) + " " + finalSsid, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        } else {
                                            // A reported name too short to carry quotes is treated
                                            // as no usable network, so only unrestricted votings
                                            // open.
                                            if (!finalSsid.equals("") && !finalSsid.equals("nothing")) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.voting_wifi) + " " + finalSsid, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        try {
                                            // Identified votings need a non-empty stored password;
                                            // without one, the toast asks for registration and
                                            // this screen closes. Anonymous votings skip this
                                            // check.
                                            if (finalAnonymous.equals(getResources().getString(R.string.identify) + " ") && database.getUserPassword().equals("")) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_registration_needed), Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Bundle b = new Bundle();
                                                b.putString("idVoting", finalIdVoting);
                                                // The participant id is read from the User singleton
                                                // when the row is tapped, not when the row was
                                                // built.
                                                b.putString("idParticipant", String.valueOf(User.getInstance().getId()));
                                                votingIntent.putExtras(b);

                                                startActivity(votingIntent);
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                };
                                list.add(new VotingHeaders(spanString, finalAnonymous, onClickListener, VotingHeaders.MULTI_DOWN_BUTTON));
                            }
                        } else {
                            SpannableString spanString = new SpannableString
                                    (getResources().getString(R.string.empty_voting));
                            list.add(new VotingHeaders(spanString, "", new Intent(), VotingHeaders.HEADER_TYPE));
                        }

                        // The adapter, layout manager and animator are set up from scratch
                        // whenever the rows change; the failure path repeats this same block.
                        adapter = new VotingRowAdapter(list, getApplicationContext());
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
                // Reached after a rebuild, an unchanged reply or a parse error alike, so the
                // 20-second polling continues in every success case.
                start(true, 20000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                Log.e("Chyba", String.valueOf(statusCode));
                // Comparing the status code text with oldJson shows the error row only once for a
                // run of identical failures. Example: two failures with code 500 rebuild the rows
                // once; the next successful body differs from "500" and is rendered again.
                if (!String.valueOf(statusCode).equals(oldJson)) {
                    oldJson = String.valueOf(statusCode);
                    list.clear();
                    SpannableString spanString = new SpannableString(getResources().getString(R.string.error_network));
                    list.add(new VotingHeaders(spanString, "", new Intent(), VotingHeaders.HEADER_TYPE));

                    adapter = new VotingRowAdapter(list, getApplicationContext());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setClickable(true);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                }
                //Refreshovaci interval
                start(true, 10000);
            }
        });
    }

    /**
     * Returns the SSID as WifiManager reports it, or a fixed message when Wi-Fi is not enabled.
     * The SSID is read before the state check.
     */
    public String wifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssidFromWifi = wifiManager.getConnectionInfo().getSSID();
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return "Not connected to wifi";
        }
        return ssidFromWifi;
    }

    /**
     * Reschedules r only when onoff is true and the activity is at least RESUMED, so a reply
     * arriving in the background ends the loop. The pending post on the old Handler is removed
     * before a new Handler replaces it, so no older fetch stays queued on an unreachable Handler.
     */
    public void start(Boolean onoff, int delay) {
        if (onoff && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (h != null) {
                h.removeCallbacks(r);
            }
            this.h = new Handler();
            h.postDelayed(r, delay);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.showMenu) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing Navigation instance and drops the
            // activities above it; this screen also finishes itself.
            Intent navigation = new Intent(this, Navigation.class);
            navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(navigation);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
