/*
 * Lists conference participants from the local database, with a toggled search field that filters
 * the list as the user types. printParticipants is the single path that queries the database and
 * rebuilds the RecyclerView; onCreate, the TextWatcher and the search toggle all call it. The
 * stored networking flag from database gates opening Conversation and sets the checkbox in the
 * settings dialog. Confirming that dialog writes the flag locally, sends it to the server and, on
 * success, updates the current user's record.
 */
package com.weltanor.gcon.csarim2019.Activities.Networking;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.DifferentRowAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Headers;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.User;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Networking extends UpdateActivity {
    /**
     * search and searchTitle are shown and hidden together by the search menu item.
     */
    EditText search;
    TextView searchTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_networking));

        search = (EditText) findViewById(R.id.searchText);
        searchTitle = (TextView) findViewById(R.id.searchtitle);

        // The title gets the bold style of the asset font, and the input field gets its regular
        // style.
        searchTitle.setTypeface(typeFace, Typeface.BOLD);
        search.setTypeface(typeFace);

        SS.setSpan(new CustomTypefaceSpan("", typeFace), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        // Fills the list with all participants at start, because the search text is empty.
        printParticipants("");

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads the list from the database with the full current text, with
                // no delay and no minimum length.
                printParticipants(s.toString());
            }
        });

        // getBoolean returns false for an absent key, so only an explicit true jumps straight to
        // conversations. The participant list is already built by then.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle.getBoolean("goToConversation")) {
            goToConversation();
        }
    }

    private void goToConversation() {
        try {
            // Conversations open only when the stored networking flag is exactly 1; any other
            // value shows a toast instead. CLEAR_TOP removes the activities above an existing
            // Conversation instance.
            if (database.getUserNetworking() == 1) {
                Intent mIntent = new Intent(Networking.this, Conversation.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_networking_needed), Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries participants matching searchText and replaces the list adapter with one row per
     * participant, or with a single header row when nothing matches.
     */
    private void printParticipants (String searchText) {
        List<Participant> mCollection = null;
        try {
            // On a database error the method returns before building anything, so the list keeps
            // its previous adapter.
            mCollection = database.getParticipantBySearchText(searchText);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        List<Headers> Collection = new ArrayList<>();

        for (Participant mParticipant : mCollection) {

            // Each row gets its own Intent carrying the participant id under idParticipant, the
            // key used to open ParticipantActivity.
            Intent mIntent = new Intent(Networking.this, ParticipantActivity.class);
            Bundle mBundle = new Bundle();

            mBundle.putLong("idParticipant", mParticipant.getId());
            mIntent.putExtras(mBundle);

            // The row text comes from getNameOrder, and the second Headers argument is left null.
            SpannableString SS = new SpannableString(mParticipant.getNameOrder());
            Collection.add(new Headers(SS,null,mIntent,Headers.SINGLE_BUTTON));
        }

        // The empty message depends on whether a filter was applied. With no text a fixed notice
        // is shown, because no participants exist at all; otherwise the empty-search text is
        // shown. Neither header row has an Intent.
        if (Collection.isEmpty()) {
            if (searchText.equals("")) {
                SpannableString SS = new SpannableString("Seznam účastníků bude k dispozici od 1.2.2018.");
                Collection.add(new Headers(SS,null,null,Headers.HEADER_TYPE));
            } else {
                SpannableString SS = new SpannableString(getResources().getString(R.string.empty_search));
                Collection.add(new Headers(SS,null,null,Headers.HEADER_TYPE));
            }
        }

        // A new adapter is built on every call, including each keystroke, and it replaces the
        // previous one.
        DifferentRowAdapter mAdapter = new DifferentRowAdapter(Collection, Networking.this);
        LinearLayoutManager Manager = new LinearLayoutManager(Networking.this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(Manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_networking, menu);
        return true;
    }

    /**
     * Opens a custom, non-cancelable settings dialog for the networking flag. The SQLException
     * from the initial flag read is passed up to the caller.
     */
    public void openSetting() throws SQLException {
        final Dialog dialogr = new Dialog(Networking.this);

        dialogr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With setCancelable(false), back presses and outside touches do not close it; only the
        // two buttons lead to dismiss.
        dialogr.setCancelable(false);
        dialogr.setContentView(R.layout.dialog_networking_settings);

        // The transparent background lets the layout draw its own frame.
        dialogr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogr.show();

        // gconsymbol supplies the icon glyphs on the buttons, and ubuntu supplies their text.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface typeFaceUbuntu = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        LinearLayout stornoButton = (LinearLayout) dialogr.findViewById(R.id.buttonStorno);
        LinearLayout okButton = (LinearLayout) dialogr.findViewById(R.id.buttonSend);
        TextView stornoIcon = (TextView) dialogr.findViewById(R.id.stornoIcon);
        TextView sortNameText = (TextView) dialogr.findViewById(R.id.buttonStornoText);
        TextView checkIcon = (TextView) dialogr.findViewById(R.id.send);
        TextView checkText = (TextView) dialogr.findViewById(R.id.buttonSendText);
        TextView networkingText = (TextView) dialogr.findViewById(R.id.networkingText);
        TextView titleText = (TextView) dialogr.findViewById(R.id.activation);
        LinearLayout networkingLinear = (LinearLayout) dialogr.findViewById(R.id.networkingLinear);
        CheckBox networkingChecbox = (CheckBox) dialogr.findViewById(R.id.networkingChecbox);

        titleText.setTypeface(typeFaceUbuntu,Typeface.BOLD);
        stornoIcon.setTypeface(typeFace);

        sortNameText.setTypeface(typeFaceUbuntu);

        checkIcon.setTypeface(typeFace);

        checkText.setTypeface(typeFaceUbuntu);
        networkingText.setTypeface(typeFaceUbuntu);

        // The checkbox starts checked only when the stored flag is exactly 1.
        if (database.getUserNetworking() == 1) {
            networkingChecbox.setChecked(true);
        } else {
            networkingChecbox.setChecked(false);
        }

        stornoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without writing anything.
                dialogr.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final gConParams params = new gConParams();
                params.put("database", Settings.DB);
                params.put("action", "setNetworking");
                String networkingStatus = "";

                // The local flag is written before the request is sent, so it has changed even if
                // the request later fails.
                if (networkingChecbox.isChecked()) {
                    networkingStatus = "1";
                    try {
                        database.setUserNetworking(1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    networkingStatus = "0";
                    try {
                        database.setUserNetworking(0);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // The server receives the status as the string 1 or 0.
                params.put("networking", networkingStatus);
                // A final copy lets the anonymous response handler use the chosen status.
                final String finalNetworkingStatus = networkingStatus;

                client.post("https://api.conference-host.example/networking.php", params, new gConHttpResponseHandler(getApplicationContext()) {
                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        Log.e("Mail-response", responseString);

                        try {
                            // On success the current User's record is updated with the same status
                            // string, and only then does the dialog close.
                            database.updateUserNetworking(User.getInstance().getId(), finalNetworkingStatus);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        dialogr.dismiss();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        // On failure the dialog stays open with a toast, so the user can press OK
                        // again or cancel.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.settings) {
            try {
                openSetting();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.showMenu) {
            Intent mIntent = new Intent(Networking.this, Navigation.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
            return true;
        } else if (id == R.id.search) {
            // The search item toggles. Opening shows and focuses the field and forces the keyboard
            // up; closing hides both views and the keyboard.
            if (search.getVisibility() == View.GONE) {
                search.setVisibility(View.VISIBLE);
                search.setEnabled(true);
                search.requestFocus();
                searchTitle.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
            } else {
                search.setVisibility(View.GONE);
                searchTitle.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

                // Closing resets the list to all participants but keeps the typed text in the
                // field. Reopening therefore shows the old text over the full list until the next
                // edit triggers afterTextChanged.
                search.setEnabled(false);
                printParticipants("");
                search.clearFocus();
            }
            return true;
        } else if (id == R.id.message) {
            // Goes through the same flag check as the goToConversation extra in onCreate.
            goToConversation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard on pause, which handles the case where the search field still has
        // focus when the user leaves the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }
}
