/*
 * Shows one question in full (original text, optional translation, author and a like/dislike
 * tally) and lets the participant vote on it once. onCreate reads the question id and two display
 * flags from the launching intent, styles the views, wires both vote buttons and then calls
 * download() to fill the screen. A vote goes through sendLike, whose success handler sets
 * alreadyVoted and calls download() again, so the tally refreshes and the server's own "voted"
 * flag replaces the local one. alreadyVoted is the only state the buttons, download() and sendLike
 * all share.
 */
package com.weltanor.gcon.csarim2019.Activities.Questions;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetail extends UpdateActivity {

    /**
     * Typefaces from the app's assets: the symbol font draws the vote icons, the text fonts draw
     * labels and question text.
     */
    Typeface fontSymbol, fontText, fontTextItalic;

    TextView questionOriginal, questionTranslate, score, originalTitle, translateTitle, authorTitle, authorName, likes, disLikes;
    LinearLayout likeButton, disLikeButton;
    String idQuestion, idParticipant;
    /**
     * hideLikes and anonymous come from the intent once; alreadyVoted changes after every download
     * and successful vote.
     */
    Boolean hideLikes, alreadyVoted, anonymous;

    TableLayout rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_detail);

        Bundle bundle = getIntent().getExtras();
        idQuestion = bundle.getString("idQuestion");
        // The flag travels under the key "likes"; Bundle.getBoolean gives false when the key is
        // absent, so the rating row then stays visible.
        hideLikes = bundle.getBoolean("likes");
        anonymous = bundle.getBoolean("anonymous");
        Log.e("Anonymní",anonymous.toString());
        try {
            // If the lookup throws, idParticipant stays null and is still sent with every request
            // below.
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_question_info));
        // The span covers the whole title, and SPAN_EXCLUSIVE_INCLUSIVE makes text added at its
        // end take the same font.
        SS.setSpan (new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        questionOriginal = (TextView) findViewById(R.id.originalName);
        questionTranslate = (TextView) findViewById(R.id.translateName);

        score = (TextView) findViewById(R.id.score);

        originalTitle = (TextView) findViewById(R.id.originalTitle);
        translateTitle = (TextView) findViewById(R.id.translateTitle);
        authorTitle = (TextView) findViewById(R.id.authorTitle);

        authorName = (TextView) findViewById(R.id.authorName);

        likes = (TextView) findViewById(R.id.likeIco);
        disLikes = (TextView) findViewById(R.id.disLikeIco);

        likeButton = (LinearLayout) findViewById(R.id.likeButton);
        disLikeButton = (LinearLayout) findViewById(R.id.disLikeButton);

        // A start value only; the first successful download replaces it with the server's "voted"
        // field.
        alreadyVoted = false;
        rating = (TableLayout) findViewById(R.id.rating);

        originalTitle.setTypeface(fontText, Typeface.BOLD);
        translateTitle.setTypeface(fontText, Typeface.BOLD);
        authorTitle.setTypeface(fontText, Typeface.BOLD);

        authorName.setTypeface(fontText);

        questionOriginal.setTypeface(fontText);
        questionTranslate.setTypeface(fontTextItalic);

        disLikes.setTypeface(fontSymbol);
        likes.setTypeface(fontSymbol);

        // When the launcher asks to hide likes, the whole rating table goes, buttons and score
        // included.
        if(hideLikes) {
            rating.setVisibility(View.GONE);
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the locally known flag is checked; the server is not asked first.
                if (alreadyVoted) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.questions_already_liked),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // "1" records a like; the dislike button sends "-1" through the same method.
                    // The confirmation toast below appears at once, before the server has
                    // answered.
                    sendLike("1");
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.like_sent),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        disLikeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (alreadyVoted) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.questions_already_liked),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    sendLike("-1");
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.dislike_sent),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Runs after the views are bound, because the response handler writes straight into them.
        download();
    }

    public void download() {

        final Dialog progressDialog = new Dialog(QuestionDetail.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_bar);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().getAttributes().dimAmount = 0.7f;
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setCancelable(false);

        RequestParams params = new RequestParams();

        // The server reads the question by "id" and the participant by "id_participant" so it can
        // report whether that participant has voted.
        params.put("dbconnect", Settings.DB);
        params.put("id",  idQuestion);
        params.put("id_participant", idParticipant);

        // The post is asynchronous; the handler runs later, so the views are filled only after
        // onCreate has returned.
        client.post("https://api.conference-app.example/legacy/getQuestionsInfo.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    Log.e("QuestionsDetail",response);

                    // getString and getBoolean throw JSONException for a missing key, which skips
                    // every later step of this update and leaves the earlier fields as set.
                    String translate = json.getString("translate");
                    String author = json.getString("author");
                    alreadyVoted = json.getBoolean("voted");

                    questionOriginal.setText(json.getString("original"));
                    // With an empty translation the translation view keeps whatever it held; a
                    // non-empty one is shown with a trailing space.
                    if(!translate.equals("")) {
                        questionTranslate.setText(json.getString("translate") + " ");
                    }

                    Log.e("Author:",author);

                    // The anonymous extra wins over the server: the author row is hidden even when
                    // an author name is returned.
                    if(anonymous) {
                        authorTitle.setVisibility(View.GONE);
                        authorName.setVisibility(View.GONE);
                    } else {
                        // An empty author leaves the row at the visibility it already has.
                        if(!author.equals("")) {

                            authorTitle.setVisibility(View.VISIBLE);
                            authorName.setVisibility(View.VISIBLE);

                            // The literal name "Anonymous" is swapped for the localized string;
                            // any other name is shown unchanged.
                            if(author.equals("Anonymous")) {
                                author = getResources().getString(R.string.anonymous);
                            }

                            authorName.setText(author);
                        }
                    }

                    String Likes = json.getString("likes");
                    // This local String hides the disLikes TextView field, which is not touched
                    // here.
                    String disLikes = json.getString("dislikes");

                    // Likes "3" and dislikes "1" give the score text "+ 3 / - 1".
                    String points = "+ " + Likes + " / - " + disLikes;
                    score.setText(points);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                // On failure only a toast appears; the views keep their previous contents.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.error_network),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends one vote for the current question; value is "1" or "-1" as passed by the buttons.
     */
    public void sendLike(String value) {

        final Dialog progressDialog = new Dialog(QuestionDetail.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_bar);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().getAttributes().dimAmount = 0.7f;
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setCancelable(false);

        RequestParams params = new RequestParams();

        params.put("dbconnect", Settings.DB);
        params.put("id", idQuestion);
        params.put("id_participant", idParticipant);
        // Same endpoint as QuestionSend, but here "id" is the question id and "value" carries the
        // vote.
        params.put("value", value);

        client.post("https://api.conference-app.example/legacy/manageQuestion.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Set before the refresh so a tap during the reload is already refused; download()
                // then overwrites it with the server's answer.
                alreadyVoted = true;
                download();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                // alreadyVoted stays unchanged on failure, so the participant can tap again to
                // retry.
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.error_network),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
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
        // goBack simply closes this screen and returns to the previous one.
        if(id == R.id.goBack) {
            finish();
            return true;
        }
        if(id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes the activities above an existing Navigation instance in the task,
            // then this screen closes too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
