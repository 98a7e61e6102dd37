/*
 * Runs a support chat screen. It loads the support conversation from the networking endpoint and
 * shows it in a reversed RecyclerView with the newest item at the bottom. It polls for newer
 * messages every 30 seconds and posts the messages the user types. Static state ties the calls
 * together: onCreate fills list and the static adapter, and lastMessage holds the time of the
 * latest known message, which updateMessages and writeMe send as the "datetime" filter before
 * inserting the returned messages at position 0. Polling runs through the Handler h and the
 * Runnable r; start reschedules it after each successful update, and it is cancelled while a send
 * is in flight or when the screen pauses.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.Networking.ConversationAdapter;
import com.weltanor.gcon.csarim2019.Library.Recycler.Networking.ConversationObj;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.User;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedback extends UpdateActivity {

    /**
     * Time string of the newest message shown, sent as the "datetime" parameter so that only later
     * messages are requested; the initial load sets it and each inserted message advances it.
     */
    static String lastMessage;
    /**
     * Sent as "id_receiver" by the static writeMe.
     */
    static Long receiver_id;
    Toast tShort;
    EditText messageBar;
    LinearLayout sendButton;
    /**
     * Static so that the static writeMe can read the conversation; once the initial load succeeds
     * it holds the rows that back the static adapter.
     */
    static List <ConversationObj> list;
    View.OnClickListener SendMessageListener;
    /**
     * Does nothing; it is put on the send button during a send so repeated taps cannot post the
     * same text again.
     */
    View.OnClickListener EmptyListener;
    /**
     * Static, like adapter, so that writeMe can insert rows and scroll without an instance.
     */
    static RecyclerView mRecyclerView;
    static ConversationAdapter adapter;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Poll task: each run calls updateMessages, whose success handler schedules the next run
     * through start.
     */
    Runnable r;
    Handler h;
    Boolean scroll;
    Timer myTimer;
    Thread noveVlakno;
    Boolean firststart;
    Activity thisActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        firststart = true;
        thisActivity = this;
        // A fresh list on each creation, since the static field would otherwise still hold rows
        // from an earlier instance of this screen.
        list = new ArrayList<>();

        //SET FONTS
        Typeface ubuntu = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface gcon = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");

        //SET TITLE FONT
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_helpdesk));
        // The span covers the whole title, so every character uses the ubuntu typeface.
        SS.setSpan(new CustomTypefaceSpan("", ubuntu), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        messageBar = (EditText)findViewById(R.id.typeText);
        messageBar.setTypeface(ubuntu);
        messageBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the newest message, drawn at the bottom once the reversed layout
                // is set, so tapping the input keeps the latest message in view.
                mRecyclerView.scrollToPosition(0);

            }
        });
        TextView sendButtonSymbol = (TextView)findViewById(R.id.sendButton);
        sendButton = (LinearLayout)findViewById(R.id.layout);
        sendButtonSymbol.setTypeface(gcon);

        SendMessageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = messageBar.getText().toString();
                // Empty text never reaches the server; the previous toast is cancelled first so
                // quick repeated taps show one toast instead of queuing several.
                if(text.length()<1){
                    if(tShort != null){tShort.cancel();}
                    tShort=Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_short_message),Toast.LENGTH_SHORT);
                    tShort.show();
                }else{
                    sendMessage(text);
                }
            }
        };
        EmptyListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };
        sendButton.setOnClickListener(SendMessageListener);

        //Skryvani klavesnice
        messageBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, for example when a drag makes the RecyclerView request focus,
                // hides the soft keyboard.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        //Zalozeni recycleru
        List<ConversationObj> prepareList = new ArrayList<>();
        // Placeholder row with the empty-conversation text, shown in a plain top-down list while
        // the first request is in flight.
        prepareList.add(new ConversationObj(getResources().getString(R.string.empty_conversations),"",ConversationObj.HEADER_TYPE));
        // This local variable shadows the static adapter; the static one is only assigned after
        // the server responds.
        ConversationAdapter adapter;
        adapter = new ConversationAdapter(prepareList,getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
        // Opened with true here and closed with false in both response handlers.
        opendialog(true);
        gConParams params = new gConParams();

        params.put("database",Settings.DB);
        params.put("action","getSupportMessages");
        // Offset "0" asks for the conversation from its start rather than after a given time.
        params.put("offset","0");

        client.post("https://api.conference.example/networking.php", params ,new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JSONObject jObj;
                JSONArray jsonArrayConversations;
                int messages;
                try {
                    jObj = new JSONObject(response);
                    jsonArrayConversations = jObj.getJSONArray("messages");
                    messages = jsonArrayConversations.length();
                    if (messages > 0) {
                        // Loop through each JSON element
                        for (int j = 0; j < messages; j++) {
                            JSONObject c = jsonArrayConversations.getJSONObject(j);
                            // Messages whose id_sender equals the logged-in user's id become own
                            // messages; all others are shown as coming from the other side.
                            if (c.getInt("id_sender") == User.getInstance().getId()) {
                                list.add(new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_OWNER));
                            } else {
                                list.add(new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                            }
                        }
                    } else {
                        // An empty conversation still gets one header row with empty texts, so
                        // list.get(0) below finds an element and lastMessage becomes "".
                        list.add(new ConversationObj("", "", ConversationObj.HEADER_TYPE));
                    }
                    // lastMessage takes the time of the first row in the list, which is the row
                    // drawn at the bottom; later polls ask only for messages after it.
                    lastMessage = list.get(0).getmTime();
                    SendFeedback.adapter = new ConversationAdapter(list, SendFeedback.this);
                    RecyclerView.LayoutManager mLayoutManager;
                    // With reverse layout and stack-from-end, index 0 is drawn at the bottom and
                    // short lists stay anchored there, so inserting at 0 adds a message below the
                    // others.
                    mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    ((LinearLayoutManager) mLayoutManager).setStackFromEnd(true);
                    ((LinearLayoutManager) mLayoutManager).setReverseLayout(true);
                    mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(SendFeedback.adapter);
                    mRecyclerView.scrollToPosition(0);
                    // The scroll listener is only attached after a successful load.
                    mRecyclerView.setOnScrollListener(new CustomScrollListener());
                    firststart = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so the dialog also closes when the JSON cannot
                // be parsed.
                opendialog(false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("ERROR", String.valueOf(statusCode));
                opendialog(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                // Without the conversation the screen has nothing to show, so after a network
                // failure it closes once the toast is shown.
                finish();
            }
        });

        r = new Runnable() {
            public void run() {
                updateMessages();
                Log.e("Messages","Now updated");

            }
        };
        h = new Handler();
        // The first poll runs 30000 ms (30 s) after creation; each successful poll schedules the
        // next one with the same delay.
        start(true,30000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending polls are cancelled and the activity is finished, so leaving the screen ends
        // both; opening it again goes through onCreate.
        h.removeCallbacks(r);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void updateMessages(){
        gConParams params = new gConParams();

        params.put("database",Settings.DB);
        params.put("action","getSupportMessages");
        // Only messages newer than lastMessage are requested.
        params.put("datetime", lastMessage);
        Log.e("params", String.valueOf(params));
        client.post("https://api.conference.example/networking.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JSONObject jObj;
                JSONArray jsonArrayConversations;
                int messages;
                try {
                    jObj = new JSONObject(response);
                    jsonArrayConversations = jObj.getJSONArray("messages");
                    messages = jsonArrayConversations.length();
                    Log.e("ResponseUpdate", response);
                    if (messages > 0) {
                        // Loop through each JSON element
                        for (int j = 0; j < messages; j++) {
                            JSONObject c = jsonArrayConversations.getJSONObject(j);
                            Log.e("zprava2", c.getString("text"));
                            if (c.getInt("id_sender") == User.getInstance().getId()) {
                                Log.e("zprava","ja");
                                adapter.addItem(0,new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_OWNER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessage = c.getString("time");
                            } else {
                                Log.e("zprava","organizator");
                                adapter.addItem(0,new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessage = c.getString("time");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rescheduled after the try, so a response that cannot be parsed still keeps the
                // 30 s polling going.
                start(true, 30000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("ERROR", String.valueOf(statusCode));
                // No poll is scheduled on failure. The snackbar stays until its retry action calls
                // start with delay 0, which runs updateMessages at once and resumes the cycle if
                // that call succeeds.
                Snackbar mSnackbar = Snackbar.make(SendFeedback.this.findViewById(android.R.id.content), getResources().getString(R.string.error_network), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Opakovat", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                firststart = false;
                                start(true,0);
                            }
                        })
                        .setActionTextColor(getResources().getColor(R.color.ButtonText));
                mSnackbar.show();
                firststart = true;

            }
        });
    }

    public void sendMessage(String text){
        // While the send is in flight the button does nothing, which blocks a second post of the
        // same text.
        sendButton.setOnClickListener(EmptyListener);
        // Stops the pending poll. On success, updateMessages below fetches the sent message and
        // restarts the 30 s cycle; on failure, this method does not schedule another poll.
        h.removeCallbacks(r);

        opendialog(true);
        gConParams params = new gConParams();

        params.put("database",Settings.DB);
        params.put("action","saveSupportMessage");
        params.put("text",text);

        client.post("https://api.conference.example/networking.php", params , new gConHttpResponseHandler(SendFeedback.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("SendResponse", response);
                messageBar.setText("");
                // Called directly rather than through start, so the saved message appears at once
                // without waiting for the timer.
                updateMessages();
                // Moving focus to the list takes it from messageBar, whose focus listener then
                // hides the keyboard.
                mRecyclerView.requestFocus();
                opendialog(false);
                // Sending is enabled again only once the response arrives, on success and on
                // failure alike.
                sendButton.setOnClickListener(SendMessageListener);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("ERROR",String.valueOf(statusCode));
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_network),Toast.LENGTH_LONG).show();
                opendialog(false);
                sendButton.setOnClickListener(SendMessageListener);

            }
        });
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the window the given view is attached to; flags 0 attach no
        // conditions to the hide.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); }

            public void start(Boolean b,int time){
                // Does nothing when b is false or the activity is finishing. Removing r before
                // posting keeps at most one poll pending, so start(true, 0) from the retry action
                // replaces a queued 30 s run with an immediate one.
                if(b && !isFinishing()){h.removeCallbacks(r);h.postDelayed(r,time);}

            }


    /**
     * Static refresh that reuses the list, adapter, mRecyclerView and lastMessage set by an
     * instance's onCreate, and also sends receiver_id. Unlike updateMessages, it does not
     * reschedule polling, it scrolls only for messages from the other side, and on failure it only
     * logs the status.
     */
    public static void writeMe(){
        Log.e("LengthOFList",String.valueOf(list.size()));
        // Reads the first row, so list must hold at least one element when this is called.
        Log.e("Time",String.valueOf(list.get(0).getmTime()));
        gConParams params = new gConParams();
        params.put("database",Settings.DB);
        params.put("action","getSupportMessages");
        params.put("id_receiver",String.valueOf(receiver_id));
        params.put("datetime", lastMessage);

        client.post("https://api.conference.example/networking.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JSONObject jObj;
                JSONArray jsonArrayConversations;
                int messages;
                try {
                    jObj = new JSONObject(response);
                    jsonArrayConversations = jObj.getJSONArray("messages");
                    messages = jsonArrayConversations.length();
                    Log.e("ResponseUpdate", response);
                    if (messages > 0) {
                        // Loop through each JSON element
                        for (int j = 0; j < messages; j++) {
                            JSONObject c = jsonArrayConversations.getJSONObject(j);
                            if (c.getInt("id_sender") == User.getInstance().getId()) {
                                adapter.addItem(0,new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_OWNER));
                                lastMessage = c.getString("time");
                            } else {
                                adapter.addItem(0,new ConversationObj(c.getString("text"), c.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessage = c.getString("time");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Log.e("ERROR", String.valueOf(statusCode));
            }
        });
    }

    /**
     * Only a drag has an effect: the list requests focus and takes it from messageBar, so the
     * keyboard is hidden. The other states only print.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println("The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    System.out.println("Scrolling now");
                    mRecyclerView.requestFocus();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println("Scroll Settling");
                    break;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // goBack closes this screen. showMenu opens Navigation with CLEAR_TOP, so an existing
        // Navigation in the task comes back with the activities above it cleared, and then closes
        // this screen as well.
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
        return super.onOptionsItemSelected(item);
    }

}
