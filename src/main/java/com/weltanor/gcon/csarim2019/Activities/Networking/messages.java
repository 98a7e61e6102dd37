/*
 * Shows a one-to-one chat with the participant whose id arrives in the launching intent: it loads
 * the conversation from a server endpoint, sends new messages and adds those newer than the last
 * known timestamp. onCreate shows a placeholder list and posts a getConversation request. On
 * success it fills the static list, records the time of its first entry in lastMessage, installs a
 * reversed layout so index 0 sits at the bottom, and clears firststart. sendMessage posts
 * saveMessage and then calls updateMessages, which asks for messages after lastMessage and inserts
 * each one at index 0. writeMe runs the same fetch through static fields only, so it sees the
 * list, adapter, receiver id and timestamp set by the latest onCreate.
 */
package com.weltanor.gcon.csarim2019.Activities.Networking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.weltanor.gcon.csarim2019.Activities.Navigation;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messages extends UpdateActivity {
    /**
     * Conversation rows shared with the adapter and the static writeMe; after loading it always
     * holds at least one row, because an empty reply adds a header row.
     */
    static List<ConversationObj> list;
    static ConversationAdapter adapter;
    /**
     * Taken from the "participant_id" extra and sent as id_receiver with every request;
     * Bundle.getLong yields 0 when that key is absent.
     */
    static Long receiver_id;
    EditText messageBar;
    static RecyclerView mRecyclerView;
    Thread noveVlakno;
    /**
     * Stays true until the first load succeeds, and the update failure path sets it back to true;
     * while it is true, onPause and onResume skip start.
     */
    Boolean firststart;
    Boolean scroll;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Activity thisActivity;
    /**
     * Time string of the newest known message, sent as "datetime" so the server returns only later
     * messages; it moves forward with every message inserted.
     */
    static String lastMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // Set before the first onResume runs, so that hook skips start; the load callback calls
        // start(true, 1) itself once data is in.
        firststart=true;
        thisActivity=this;
        list=new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        receiver_id=extras.getLong("participant_id");
        Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface typefaceButton=Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        String title=extras.getString("title");
        SpannableStringBuilder SStitle = new SpannableStringBuilder(title);
        // The span covers the whole title, from 0 to its length, so every character uses the
        // bundled font.
        SStitle.setSpan(new CustomTypefaceSpan("", typeface), 0, SStitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setTitle(SStitle);

        messageBar =  findViewById(R.id.typeText);
        messageBar.setTypeface(typeface);
        TextView sendButton = findViewById(R.id.sendButton);
        LinearLayout layout= findViewById(R.id.layout);
        sendButton.setTypeface(typefaceButton);
        // The send action is attached to the enclosing layout, and sendButton only gets a font, so
        // taps that reach the layout send; empty text (length 0) shows a toast and sends no
        // request.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String messageText = messageBar.getText().toString();

                if (messageText.length() < 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_short_message), Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(messageText);
                }
            }
        });

        // The keyboard is hidden only when the text bar loses focus; the drag handler and the
        // post-send requestFocus on the RecyclerView are what move focus away.
        messageBar.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });


        // Placeholder content shown until the conversation is loaded
        List<ConversationObj> mData=new ArrayList<ConversationObj>();
        // One header row stands in until the request returns; the success path then replaces both
        // the adapter and the layout manager.
        mData.add(new ConversationObj(getResources().getString(R.string.empty_conversations),"",ConversationObj.HEADER_TYPE));
        ConversationAdapter mAdapter = new ConversationAdapter(mData, getApplicationContext());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        // The progress dialog opened here is closed in both callbacks, and also after a JSON
        // error, since that close call follows the catch.
        opendialog(true);
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "getConversation");
        params.put("id_receiver", String.valueOf(receiver_id));
        // Offset 0 asks for the first page of the conversation.
        params.put("offset","0");
        client.post("https://api.messaging.example/networking.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject serverResp = new JSONObject(response);
                    JSONArray offers = serverResp.getJSONArray("messages");
                    int count=offers.length();
                       if(count>0)
                         {
                           for(int i = 0; i < count; i++) {
                             JSONObject explrObject = offers.getJSONObject(i);

                             // Comparing the sender id with the logged-in user's id decides
                             // whether the row is built as MESSAGE_OWNER or MESSAGE_RECEIVER.
                             if (explrObject.getInt("id_sender")==User.getInstance().getId()){
                                 list.add(new ConversationObj(explrObject.getString("text"),explrObject.getString("time"),ConversationObj.MESSAGE_OWNER));
                             }
                             else {
                                 list.add(new ConversationObj(explrObject.getString("text"), explrObject.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                             }
                         }

                     }
                     else{
                         // An empty conversation still gets one header row, so the list.get(0)
                         // call below has an element to read.
                         list.add(new ConversationObj("","",ConversationObj.HEADER_TYPE));
                     }
                    // The reversed layout draws index 0 at the bottom, and later messages are
                    // inserted at index 0, so element 0 is treated as the newest and its time
                    // seeds lastMessage.
                    lastMessage=list.get(0).getmTime();
                     adapter=new ConversationAdapter(list, messages.this);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    // Stack-from-end plus reverse layout put index 0 at the bottom edge, so
                    // scrollToPosition(0) below shows the newest message.
                    mLayoutManager.setStackFromEnd(true);
                     mLayoutManager.setReverseLayout(true);
                    mRecyclerView=findViewById((R.id.recyclerView));
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.scrollToPosition(0);

                    // Only now does the list get the scroll listener whose drag handling takes
                    // focus off the text bar.
                    mRecyclerView.setOnScrollListener(new CustomScrollListener());
                    // Clearing the flag lets onPause and onResume call start from now on.
                    firststart=false;
                    start(true, 1);
                } catch (JSONException e) {
                    // A malformed reply is only printed; the placeholder adapter may stay in
                    // place, and the dialog still closes below.
                    e.printStackTrace();
                }
                opendialog(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
            {
                Log.e("ERROR", String.valueOf(statusCode));
                opendialog(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                // A failed first load closes the chat instead of leaving the placeholder on
                // screen.
                finish();
            }
        });


    }

    public void start(Boolean scroll, int firststart){

    }

    public void downloadMessages(){
    }

    /**
     * Logs each scroll state change. On DRAGGING it requests focus for the list, which takes focus
     * from messageBar and so triggers hideKeyboard through the focus listener.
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
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Skipped until the first load has succeeded, or while a failed update is waiting for its
        // retry action.
        if(!firststart) {
            start(false,0);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Same guard as onPause; the first resume after onCreate passes through, because start is
        // called from the load callback instead.
        if(!firststart) {
            start(true,0);
        }
    }

    /**
     * Requests messages later than lastMessage and inserts each at index 0 in reply order. For a
     * reply [t1, t2], t1 goes in first, then t2 goes in at index 0 below it, so t2 becomes the
     * bottom row and lastMessage ends as t2; an ascending reply therefore keeps the newest message
     * at the bottom.
     */
    public void updateMessages(){
        Log.e("LengthOFList",String.valueOf(list.size()));
        // list.get(0) is safe to read here only after the first load, which always leaves at least
        // one row.
        Log.e("Time",String.valueOf(list.get(0).getmTime()));
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "getNewMessages");
        params.put("id_receiver",String.valueOf(receiver_id));
        params.put("datetime",lastMessage);
        client.post("https://api.messaging.example/networking.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response)
            {
                try {

                    JSONObject serverResp = new JSONObject(response);
                    JSONArray offers = serverResp.getJSONArray("messages");
                    int count=offers.length();
                    Log.e("ResponseUpdate",response);
                    if(count>0)
                    {
                        for(int i = 0; i < count; i++) {
                            JSONObject explrObject = offers.getJSONObject(i);

                            if (explrObject.getInt("id_sender")==User.getInstance().getId()){
                                // Each insert scrolls back to index 0, the bottom row, so the
                                // newest message stays in view.
                                adapter.addItem(0,new ConversationObj(explrObject.getString("text"),explrObject.getString("time"),ConversationObj.MESSAGE_OWNER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessage=explrObject.getString("time");
                            }
                            else {
                                adapter.addItem(0,new ConversationObj(explrObject.getString("text"), explrObject.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);

                                lastMessage=explrObject.getString("time");
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
            {
                Log.e("ERROR", String.valueOf(statusCode));

                // The indefinite snackbar's action clears firststart and calls start(true, 0).
                // Until it is tapped, firststart is set to true below, so lifecycle hooks do not
                // call start.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error_network), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Opakovat", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                firststart=false;
                                start(true,0);
                            }
                        })
                        .setActionTextColor(getResources().getColor(R.color.ButtonText))
                        .show();
                firststart=true;
                start(false,0);
            }
        });
    }

    /**
     * Posts the text as saveMessage for the current receiver. On success it empties the bar,
     * fetches newer messages through updateMessages and moves focus to the list, which hides the
     * keyboard.
     */
    public void sendMessage(final String message){
        opendialog(true);
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "saveMessage");
        params.put("text",message);
        params.put("id_receiver",String.valueOf(receiver_id));
        client.post("https://api.messaging.example/networking.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response)
            {
                messageBar.setText("");
                updateMessages();
                mRecyclerView.requestFocus();
                opendialog(false);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
            {
                Log.e("ERROR", String.valueOf(statusCode));

                // On failure the bar is not cleared, so the typed text stays available to send
                // again.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
                opendialog(false);
            }
        });
    }

    /**
     * Closes the soft keyboard for the window that holds the given view; flag 0 requests no
     * special hide behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Static form of the newer-messages fetch: it inserts at index 0 and advances lastMessage like
     * updateMessages. It scrolls only for messages from the other participant, and on failure it
     * just logs the status without a snackbar or any state change.
     */
    public static void writeMe(){
        Log.e("LengthOFList",String.valueOf(list.size()));
        Log.e("Time",String.valueOf(list.get(0).getmTime()));
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "getNewMessages");
        params.put("id_receiver",String.valueOf(receiver_id));
        params.put("datetime",lastMessage);
        client.post("https://api.messaging.example/networking.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response)
            {
                try {

                    JSONObject serverResp = new JSONObject(response);
                    JSONArray offers = serverResp.getJSONArray("messages");
                    int count=offers.length();
                    Log.e("ResponseUpdate",response);
                    if(count>0)
                    {
                        for(int i = 0; i < count; i++) {
                            JSONObject explrObject = offers.getJSONObject(i);

                            // The same sender test as the load path picks the row type for each
                            // new message.
                            if (explrObject.getInt("id_sender")==User.getInstance().getId()){
                                adapter.addItem(0,new ConversationObj(explrObject.getString("text"),explrObject.getString("time"),ConversationObj.MESSAGE_OWNER));
                                lastMessage=explrObject.getString("time");
                            }
                            else {
                                adapter.addItem(0,new ConversationObj(explrObject.getString("text"), explrObject.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);

                                lastMessage=explrObject.getString("time");
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
            {
                Log.e("ERROR", String.valueOf(statusCode));

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id==R.id.goBack)
        {
            finish();
            return true;
        }

        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Navigation instance in the
        // task, and finishing this one keeps the chat out of the back stack.
        if(id == R.id.showMenu){
            Intent act = new Intent(messages.this, Navigation.class);
            act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(act);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
