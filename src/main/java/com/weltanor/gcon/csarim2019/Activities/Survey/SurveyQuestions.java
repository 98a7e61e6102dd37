/*
 * Runs a survey one question at a time, with the server holding every answer. onCreate reads the
 * survey id from the launching intent and calls checkQuestions, which posts a "continue" request
 * and stores the returned first unanswered position in idQuestion. download then posts
 * "getQuestion" for that position and rebuilds the screen from the JSON reply as a welcome page, a
 * closing HTML page, a free-text question or a choice list. Each reply rebinds the prev, next,
 * save and clear listeners. Those handlers change idQuestion, empty questionList and call download
 * again, so idQuestion is the shared cursor that every step reads and moves.
 */
package com.weltanor.gcon.csarim2019.Activities.Survey;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the survey questions. The HTTP client, opendialog and createToast are used
 * but not declared here, so they come from UpdateActivity or one of its ancestors.
 */
public class SurveyQuestions extends UpdateActivity {
    TextView nextIcon;
    EditText textAnswer;
    Typeface fontText;
    Typeface fontSymbol;
    String idParticipant;
    String idSurvey;
    /**
     * Position of the question on screen. It is boxed and stays null until checkQuestions
     * succeeds, so download must not run before that. The value -1 selects the welcome screen, and
     * the navigation handlers move it by exactly one.
     */
    Long idQuestion;
    TextView questionName;
    LinearLayout prevButton;
    LinearLayout clearButton;
    LinearLayout nextButton;
    LinearLayout saveButton;
    TextView saveButtonText;
    WebView webview;
    LinearLayout questionList;
    /**
     * Server id of the current choice question, set when its options are built and read by every
     * option's click handler.
     */
    String questionid;
    int displayedQuestion;
    /**
     * Number of options selected on the current choice question. download resets it to 0 and then
     * counts the saved answers. A successful setAnswer adds one and a successful deleteAnswer
     * takes one away. It is compared against the question's maximum before a new option may be
     * selected.
     */
    int voted;


    /**
     * The annotation covers the WebView file-URL access settings below, which exist from API 16
     * on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_questions);
        // The launching intent must carry the "idParticipant" and "idSurvey" extras. If it carries
        // no extras at all, getExtras returns null and the next line throws.
        Bundle extras = getIntent().getExtras();
        idParticipant = extras.getString("idParticipant");
        idSurvey = extras.getString("idSurvey");


        // fontSymbol draws icons from single letters set later as text, such as the next-button
        // glyph and the option checkmarks. fontText is used for every label and title.
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        // Every title in this activity is built this way: the whole string is wrapped in a
        // CustomTypefaceSpan so the action bar uses fontText.
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        SS.setSpan (new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        questionName = findViewById(R.id.questionName);
        textAnswer = findViewById(R.id.textAnswer);
        TextView prevButtonIco = findViewById(R.id.prevButtonIco);
        TextView clearButtonText = findViewById(R.id.clearButtonText);
        nextIcon = findViewById(R.id.nextButtonIco);
        prevButton = findViewById(R.id.prevBtn);
        clearButton = findViewById(R.id.clearBtn);
        nextButton = findViewById(R.id.nextBtn);
        saveButton = findViewById(R.id.saveBtn);
        saveButtonText = findViewById(R.id.saveButtonText);
        webview = findViewById(R.id.textInfo);
        // JavaScript is enabled for the HTML content pages, while file-URL pages may not reach
        // other file or universal URLs.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setUseWideViewPort(false);

        questionList = findViewById(R.id.questionList);

        questionName.setTypeface(fontText, Typeface.BOLD);
        prevButtonIco.setTypeface(fontSymbol);
        clearButtonText.setTypeface(fontText);
        nextIcon.setTypeface(fontSymbol);
        saveButtonText.setTypeface(fontText);
        // Starts the request chain. Until the first reply arrives, the screen shows only what the
        // layout defines.
        checkQuestions();
    }

    /**
     * Asks the server where to resume this survey. The progress dialog is opened here and left
     * open on success, because download opens it again and closes it on its own reply.
     */
    public void checkQuestions() {
        opendialog(true);
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("id_survey", idSurvey);
        params.put("action", "continue");
        Log.e("PArams", params.toString());
        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                JSONObject req ;
                try {
                    req = new JSONObject(res);

                    // getLong throws JSONException when "firstUnanswered" is missing or not
                    // numeric. The catch then closes the dialog, no question is loaded and the
                    // screen stays empty.
                    Log.e("idq",String.valueOf( req.getLong("firstUnanswered")));
                    idQuestion = req.getLong("firstUnanswered");
                    download();

                } catch (JSONException e) {
                    e.printStackTrace();
                    opendialog(false);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.e("chyba", String.valueOf(statusCode));
                opendialog(false);

            }
        });
    }

    /**
     * Loads and renders the question at idQuestion. The save button and text field are hidden
     * first, so a previous text question's controls don't linger; each branch below shows only
     * what it needs.
     */
    public void download() {
        opendialog(true);

        saveButton.setVisibility(View.GONE);
        // Default glyph for the next button. The closing-page and last-question branches may
        // switch it to "h".
        nextIcon.setText("n");
        textAnswer.setVisibility(View.GONE);

        // Layout params later given to questionName in the question branch, centring the block
        // while its text is left-aligned.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;


        gConParams params = new gConParams();
        // Needs idQuestion to be set already, which checkQuestions or an earlier download
        // guarantees.
        params.put("question", idQuestion.toString());
        params.put("database", Settings.DB);
        params.put("id_survey", idSurvey);
        params.put("action", "getQuestion");
        Log.e("PArams", params.toString());

        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // Stylesheet address chosen by the lowercased database setting. It is linked into
                // every HTML page built below.
                final String CSS = "https://api.conference-app.example/css/" + Settings.DB.toLowerCase() + ".css";
                // The dialog is closed before parsing, so a JSON error in the reply cannot leave
                // it open.
                opendialog(false);

                Log.e("Question", res);
                try {

                    final JSONObject quest = new JSONObject(res);
                    // final so the option click handlers built below can capture it. It is
                    // assigned only in the choice branch, the only place it is read.
                    final int maximum;
                    // -1 marks the welcome screen in front of the first question
                    if (idQuestion != -1) {
                        // HTML content at any position other than -1 is shown as the closing page:
                        // goodbye title, next leaves the survey and prev steps back one question.
                        if (quest.getBoolean("html")) {
                            String htmlData = "<html><head>" +
                                    "<link rel=\"stylesheet\" type=\"text/css\" href=\""+CSS+"\">" +
                                    "</head>" +
                                    "<body>" +
                                    quest.getString("content") +
                                    "</body>" +
                                    "</html>";

                            // With a null base URL there is nothing to resolve relative links
                            // against, so the stylesheet link is built as an absolute address.
                            webview.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

                            // A link tapped in the page is handed to an ACTION_VIEW intent, so
                            // another app opens it. Returning true stops the WebView from
                            // navigating itself.
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    return true;
                                }
                            });
                            webview.setVisibility(View.VISIBLE);
                            questionName.setVisibility(View.GONE);
                            // INVISIBLE rather than GONE keeps the button's space, so the bottom
                            // bar does not shift.
                            clearButton.setVisibility(View.INVISIBLE);
                            SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_goodbye_screen));
                            SS.setSpan (new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(SS);
                            nextIcon.setText("h");
                            // A View holds one click listener, so this replaces whatever an
                            // earlier download bound. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                            // Navigation activity in the task, and finish() takes this survey off
                            // the stack.
                            nextButton.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v) {
                                    Intent MainActivity = new Intent(SurveyQuestions.this, Navigation.class);
                                    MainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(MainActivity);
                                    finish();
                                }
                            });
                            prevButton.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v) {
                                    // Disabled so a double tap cannot step back twice. The button
                                    // is enabled again when download's reply arrives, in either
                                    // callback.
                                    prevButton.setEnabled(false);
                                    idQuestion--;
                                    questionList.removeAllViews();
                                    download();
                                }
                            });
                        } else {
                            // Server question: shows the title, text and controls for either a
                            // free-text or a choice question.
                            questionName.setVisibility(View.VISIBLE);
                            clearButton.setVisibility(View.VISIBLE);
                            // Leaves the survey once the cursor is past the end. For example, with
                            // totalQuestions "5" and idQuestion 5, 6 > 5 opens Navigation. The
                            // code does not return here, so the setup below still runs on the
                            // finishing activity.
                            if ((idQuestion + 1) > Integer.valueOf(quest.getString("totalQuestions"))) {
                                Intent MainActivity = new Intent(SurveyQuestions.this, Navigation.class);
                                MainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(MainActivity);
                                finish();
                            }
                            // Title is the server's order over the total; for example, order "3"
                            // and totalQuestions "10" give "3/10".
                            SpannableStringBuilder SS = new SpannableStringBuilder(quest.getString("order") + "/" + quest.getString("totalQuestions"));
                            SS.setSpan(new CustomTypefaceSpan("", fontText ), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(SS);
                            webview.setVisibility(View.GONE);
                            questionName.setText(quest.getString("question"));
                            questionName.setGravity(Gravity.LEFT);
                            questionName.setLayoutParams(lparam);
                            // Only the type "text" gets a text field. Any other type is rendered
                            // as a choice list.
                            if (quest.getString("type").equals("text")) {
                                saveButton.setVisibility(View.VISIBLE);
                                textAnswer.setVisibility(View.VISIBLE);
                                textAnswer.setTypeface(fontText);
                                clearButton.setVisibility(View.VISIBLE);
                                // The saved answer for a text question is the first element of
                                // "answers". An empty array clears the field, so text from the
                                // previous question does not carry over.
                                JSONArray answers = quest.getJSONArray("answers");
                                Log.e("Delka", String.valueOf(answers.length()));
                                if (answers.length() > 0) {
                                    textAnswer.setText(answers.getString(0));
                                } else {
                                    textAnswer.setText("");
                                }

                                saveButton.setVisibility(View.VISIBLE);
                                // Re-enables save and both navigation buttons, which an earlier
                                // send or tap may have disabled.
                                saveButton.setEnabled(true);
                                nextButton.setEnabled(true);
                                prevButton.setEnabled(true);
                                saveButtonText.setText(getResources().getString(R.string.send));
                                // Sends the current text as the answer with "setAnswer". On
                                // success the label changes to the sent string and the button
                                // stays disabled until the next download re-enables it.
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        gConParams params = new gConParams();
                                        params.put("database", Settings.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        // getString throws a checked exception that onClick cannot
                                        // declare, so it is caught here. On failure the request is
                                        // sent without id_question.
                                        try {
                                            params.put("id_question", quest.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                                saveButtonText.setText(getResources().getString(R.string.sent));
                                                saveButton.setEnabled(false);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                createToast(getResources().getString(R.string.error_network));
                                            }
                                        });
                                    }
                                });
                                // Saves the text, then advances only inside onSuccess. If the save
                                // fails, the user stays on the question and sees a network toast.
                                nextButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        gConParams params = new gConParams();
                                        params.put("database", Settings.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        try {
                                            params.put("id_question", quest.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        Log.e("SEND", params.toString());
                                        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                                saveButtonText.setText(getResources().getString(R.string.sent));
                                                saveButton.setEnabled(false);
                                                Log.e("ODESLANO", "YES");
                                                idQuestion++;
                                                questionList.removeAllViews();
                                                download();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                createToast(getResources().getString(R.string.error_network));
                                                Log.e("Chyba: ", String.valueOf(statusCode));
                                            }
                                        });
                                    }
                                });
                                // Saves the text the same way as next, but the decrement and
                                // reload run right after the post is issued, not in its callback.
                                // The previous question loads whatever the outcome of the save.
                                prevButton.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v) {
                                        gConParams params = new gConParams();
                                        params.put("database", Settings.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        try {
                                            params.put("id_question", quest.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        Log.e("SENDANSWER", params.toString());
                                        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                                saveButtonText.setText(getResources().getString(R.string.sent));
                                                saveButton.setEnabled(false);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                createToast(getResources().getString(R.string.error_network));
                                            }
                                        });
                                        idQuestion--;
                                        questionList.removeAllViews();
                                        download();
                                    }
                                });

                            } else {
                                // Choice question: the voted count starts at 0 and is rebuilt from
                                // the saved answers while the option rows are created.
                                voted = 0;
                                maximum = quest.getInt("maximum");
                                textAnswer.setVisibility(View.GONE);
                                // Each option object is expected to carry "id" and "text".
                                // "answers" holds the ids of the options already chosen.
                                JSONArray options = quest.getJSONArray("options");
                                questionid = quest.getString("id");
                                JSONArray answers = quest.getJSONArray("answers");
                                int length = options.length();
                                JSONObject option;
                                // With no options, questionList stays empty and only the
                                // navigation and clear buttons are shown.
                                if (length > 0) {
                                    for(int i=0;i<length;i++){
                                        try {
                                            option = options.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            option = null;
                                        }
                                        try {
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            // Bottom margin of 20 pixels between option rows.
                                            lp.setMargins(0,0,0,20);

                                            // Each row reuses the day_hall_button layout, whose
                                            // iconDay and textDay views become the checkmark glyph
                                            // and the option label.
                                            final View buttonQuestion = LayoutInflater.from(SurveyQuestions.this).inflate(R.layout.day_hall_button, null, false);
                                            buttonQuestion.setLayoutParams(lp);

                                            final TextView iconQuestion = buttonQuestion.findViewById(R.id.iconDay);
                                            final TextView textQuestion = buttonQuestion.findViewById(R.id.textDay);

                                            iconQuestion.setTypeface(fontSymbol);
                                            textQuestion.setTypeface(fontText);

                                            final String text = option.getString("text");
                                            final String answerid = option.getString("id");

                                            // Marks the option if its id appears among the saved
                                            // answers. break stops one option from being counted
                                            // twice. For example, answers ["12","15"] against
                                            // options 12, 13 and 15 marks two rows and leaves
                                            // voted at 2.
                                            int length2 = answers.length();
                                            iconQuestion.setText("f");
                                            iconQuestion.setTextColor(getResources().getColor(R.color.globalUnchecked));
                                            for(int y = 0;y<length2;y++) {
                                                if (answers.getString(y).equals(answerid)) {
                                                    iconQuestion.setText("e");
                                                    iconQuestion.setTextColor(getResources().getColor(R.color.globalChecked));
                                                    voted++;
                                                    break;
                                                }
                                            }

                                            textQuestion.setText(text);
                                            // The glyph text doubles as the selection state: "f"
                                            // means unselected, so a tap selects; any other text
                                            // deselects.
                                            buttonQuestion.setOnClickListener(new View.OnClickListener()
                                            {
                                                public void onClick(View v) {
                                                    // The row is disabled while its request is in flight
                                                    // so repeated taps cannot send duplicates. Every
                                                    // path below enables it again.
                                                    buttonQuestion.setEnabled(false);
                                                    if(iconQuestion.getText().equals("f")) {
                                                        // Refuses a new selection at the limit. For example,
                                                        // with maximum 2 and voted 2, a toast shows the
                                                        // limit "(2)" and no request is sent.
                                                        if (maximum <= voted) {
                                                            buttonQuestion.setEnabled(true);
                                                            createToast(getResources().getString(R.string.max_answers) + " (" + maximum + ")" );
                                                        } else {
                                                            opendialog(true);
                                                            gConParams params = new gConParams();
                                                            params.put("database", Settings.DB);
                                                            params.put("answer", answerid);
                                                            params.put("id_question", questionid);
                                                            params.put("action", "setAnswer");
                                                            Log.e("SENDANSWER", params.toString());
                                                            // The count and glyph change only after the server
                                                            // confirms, so voted stays in step with the answers
                                                            // actually stored.
                                                            client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                                                @Override
                                                                public void onSuccess(int statusCode, Header[] headers, String res) {
                                                                    Log.e("odpoved",res);
                                                                    voted++;
                                                                    iconQuestion.setText("e");
                                                                    buttonQuestion.setEnabled(true);
                                                                    iconQuestion.setTextColor(getResources().getColor(R.color.globalChecked));
                                                                    opendialog(false);
                                                                }

                                                                @Override
                                                                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                                    buttonQuestion.setEnabled(true);
                                                                    opendialog(false);
                                                                    createToast(getResources().getString(R.string.error_network));
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // The option is already selected, so a tap removes
                                                        // just this answer id with "deleteAnswer".
                                                        opendialog(true);
                                                        gConParams params = new gConParams();
                                                        params.put("database", Settings.DB);
                                                        params.put("answer", answerid);
                                                        params.put("id_question", questionid);
                                                        params.put("action", "deleteAnswer");
                                                        client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers, String res) {
                                                                Log.e("odpoved",res);
                                                                voted--;
                                                                iconQuestion.setText("f");
                                                                iconQuestion.setTextColor(getResources().getColor(R.color.globalUnchecked));
                                                                buttonQuestion.setEnabled(true);
                                                                opendialog(false);
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                                                createToast(getResources().getString(R.string.error_network));
                                                                buttonQuestion.setEnabled(true);
                                                                opendialog(false);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // Rows are added straight to questionList. Every
                                            // reload path calls removeAllViews first so rows from
                                            // the previous question do not pile up.
                                            questionList.addView(buttonQuestion);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Choice questions send nothing on navigation because each tap has
                                // already saved its answer. Each button disables itself until the
                                // reply to the new download arrives.
                                prevButton.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v) {
                                        prevButton.setEnabled(false);
                                        idQuestion--;
                                        questionList.removeAllViews();
                                        download();
                                    }
                                });
                                nextButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        nextButton.setEnabled(false);
                                        idQuestion++;
                                        questionList.removeAllViews();
                                        download();
                                    }
                                });
                            }
                            // Prev and next visibility come from the reply's booleans "prev" and
                            // "next". INVISIBLE keeps their space.
                            if (quest.getBoolean("prev")) {
                                prevButton.setVisibility(View.VISIBLE);
                            } else {
                                prevButton.setVisibility(View.INVISIBLE);
                            }
                            Log.e("NEXT", quest.getString("next"));
                            if (quest.getBoolean("next")) {

                                nextButton.setVisibility(View.VISIBLE);
                            } else {
                                nextButton.setVisibility(View.INVISIBLE);
                            }
                            // When idQuestion is totalQuestions minus one, this is the last
                            // question; for example, total "8" with idQuestion 7. The next glyph
                            // then depends on "next", and the button is made visible even if the
                            // check above hid it.
                            if (idQuestion + 1 == Integer.valueOf(quest.getString("totalQuestions"))) {
                                if (quest.getBoolean("next")) {
                                    nextIcon.setText("n");
                                } else {
                                    nextIcon.setText("h");
                                }
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Welcome position (-1). With HTML content the page is shown and next
                        // moves to position 0. Without it the survey advances at once, with no
                        // input from the user.
                        if (quest.getBoolean("html")) {
                            // A transparent background lets the activity's background show behind
                            // the welcome page.
                            webview.setBackgroundColor(Color.TRANSPARENT);
                            String htmlData = "<html><head>" +
                                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + CSS + "\">" +
                                    "</head>" +
                                    "<body>" + quest.getString("content") +
                                    "</body>" +
                                    "</html>";
                            webview.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    return true;
                                }
                            });
                            webview.setVisibility(View.VISIBLE);
                            questionName.setVisibility(View.GONE);
                            SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_welcome_screen));
                            SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(SS);
                            // Resets the glyph before advancing, since the welcome page keeps the
                            // button bound to this handler until the next reply rebinds it.
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    nextIcon.setText("n");
                                    idQuestion++;
                                    questionList.removeAllViews();
                                    download();
                                }
                            });
                        } else {
                            // No welcome content, so the first question is requested straight
                            // away.
                            idQuestion++;
                            questionList.removeAllViews();
                            download();
                        }
                        // The welcome page offers neither going back nor clearing answers.
                        prevButton.setVisibility(View.INVISIBLE);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    // Bound after every parsed reply, the welcome and closing pages included. It
                    // sends "deleteAnswer" with deleteAll "true" for the question's id, then
                    // reloads the same idQuestion so the emptied answers show.
                    clearButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            gConParams params = new gConParams();
                            params.put("database", Settings.DB);
                            params.put("deleteAll", "true");

                            try {
                                // Caught because onClick cannot throw the checked JSONException.
                                // On failure the request goes out without id_question.
                                params.put("id_question", quest.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            params.put("action", "deleteAnswer");
                            client.post("https://api.conference-app.example/survey.php", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String res) {
                                    Log.e("odpovedClear", res);
                                    questionList.removeAllViews();
                                    download();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                                    createToast(getResources().getString(R.string.error_network));
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    // Runs after every successful reply, even one that failed to parse, undoing
                    // the disables set by the prev and next taps.
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A failed load ends the survey: the user sees a network toast and is returned to
                // Navigation.
                createToast(getResources().getString(R.string.error_network));
                Intent MainActivity = new Intent(SurveyQuestions.this, Navigation.class);
                MainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(MainActivity);
                finish();
                opendialog(false);
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    /**
     * goBack only finishes this activity, returning to whatever started it. showMenu opens
     * Navigation with the same clear-top pattern used when the survey ends.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.goBack) {
            finish();
            return true;
        }

        if (id == R.id.showMenu) {
            Intent MainActivity = new Intent(SurveyQuestions.this, Navigation.class);
            MainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(MainActivity);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
