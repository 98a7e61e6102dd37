/*
 * Lets the participant write a new question and submit it to the group whose id arrived in the
 * intent. onCreate reads the group id and the participant id, styles the send button and wires it.
 * A tap checks the text length, then posts the question asynchronously; success shows a toast and
 * closes the screen, failure shows a toast and keeps the form open with the text still in place.
 */
package com.weltanor.gcon.csarim2019.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

public class QuestionSend extends UpdateActivity {

    /**
     * Both are set once in onCreate and read by the send handler; idParticipant stays null if the
     * database lookup throws.
     */
    String idGroup, idParticipant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_send);

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_question_ask));
        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        Bundle extras = getIntent().getExtras();
        // The caller must supply "idGroup"; it is sent as the request's "id".
        idGroup = extras.getString("idGroup");

        try {
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final LinearLayout sendButton = (LinearLayout) findViewById(R.id.sendButton);
        TextView sendIco = (TextView) findViewById(R.id.sendIco);
        TextView send = (TextView) findViewById(R.id.send);
        final EditText question = (EditText) findViewById(R.id.textQuestion);

        sendIco.setTypeface(fontSymbol);
        send.setTypeface(fontText, Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The raw text is counted, spaces included, so "abcd" (4 chars) is refused and "ab
                // cd" (5 chars) passes.
                if (question.getText().toString().length() < 5) {
                    createToast(getResources().getString(R.string.toast_short_question));
                } else {
                    RequestParams params = new RequestParams();
                    params.put("dbconnect", Settings.DB);
                    // Unlike a vote, "id" holds the group id here and "question" carries the text,
                    // with no "value" field.
                    params.put("id", idGroup);
                    params.put("id_participant", idParticipant);
                    params.put("question", question.getText().toString());

                    // The request is asynchronous, so nothing stops a second tap from sending the
                    // same question again before the first reply.
                    client.post("https://api.conference-app.example/legacy/manageQuestion.php", params, new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            createToast(getResources().getString(R.string.sent));
                            // Closing the screen returns to the previous screen once the server
                            // has accepted the question.
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                            // The screen stays open and the typed text is kept, so the participant
                            // can tap send again.
                            createToast(getResources().getString(R.string.error_network));
                        }
                    });

                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // goBack simply closes this screen and discards any text typed so far.
        if(id == R.id.goBack) {
            finish();
            return true;
        }
        if(id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes the activities above an existing Navigation instance in the task,
            // then this screen closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
