/*
 * Lists the available surveys once, when the screen is created, as tappable rows built from a
 * server reply. download posts the request behind a progress dialog and, on success, inflates one
 * row per survey into the surveyList layout, labelled anonymous or identified. Tapping a row opens
 * SurveyQuestions with the survey id and the user's id. Identified surveys open only when the
 * database reports the user as registered; otherwise a toast asks for registration. A failed
 * request shows a network toast and a fixed message in the heading.
 */
package com.weltanor.gcon.csarim2019.Activities.Survey;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends UpdateActivity {
    Typeface fontSymbol, fontText;
    /**
     * Heading above the list; it also shows the empty-list and offline messages.
     */
    TextView surveyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title_stylished = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        title_stylished.setSpan(new CustomTypefaceSpan("", fontText), 0, title_stylished.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title_stylished);

        surveyTitle = (TextView) findViewById(R.id.surveyTitle);
        surveyTitle.setTypeface(fontText, Typeface.BOLD);
        // Called only here, so the list is not reloaded when the screen resumes.
        download();
    }

    public void download() {
        //Připojovací dialog
        opendialog(true);
        //Sestavení parametrů pro dotaz
        gConParams client_params = new gConParams();
        // The request names the database and asks for the survey list through the action
        // parameter.
        client_params.put("database", Settings.DB);
        client_params.put("action", "getSurveys");

        client.post("https://api.conference-app.example/survey.php", client_params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("Success","TRUE");
                try {
                    JSONObject Level1 = new JSONObject(responseString);
                    JSONArray Surveys = Level1.getJSONArray("surveys");
                    int count_surveys = Surveys.length();
                    if (count_surveys > 0) { //Pokud jsou ankety
                        for (int i = 0; i < count_surveys; i++) { //Zpracování jednotlivých anket
                            JSONObject Survey_detail = null;
                            try {
                                Survey_detail = Surveys.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Full width with a 20 pixel bottom margin, which separates the
                                // rows.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 0, 0, 20);
                                // One intent for each row, filled with extras only when that row
                                // is tapped.
                                final Intent intentSurvey = new Intent(Survey.this, SurveyQuestions.class);
                                LinearLayout surveyList = (LinearLayout) findViewById(R.id.surveyList);
                                LayoutInflater inflater = LayoutInflater.from(Survey.this);
                                // Inflated without a parent, so the layout params are set on the
                                // view explicitly.
                                final View myView = inflater.inflate(R.layout.button_survey, null, false);
                                myView.setLayoutParams(params);

                                TextView iconDay = (TextView) myView.findViewById(R.id.iconDay);
                                TextView name = (TextView) myView.findViewById(R.id.name);
                                final TextView surveyType = (TextView) myView.findViewById(R.id.status);

                                surveyType.setTypeface(fontText, Typeface.ITALIC);
                                String typeString="";

                                // The anonymous field is compared as the string "1": "1" gives the
                                // anonymous label plus a space, and any other value gives the
                                // identify label; setText then adds one more trailing space.
                                if (Survey_detail.getString("anonymous").equals("1")){
                                    typeString+=getResources().getString(R.string.anonymous)+" ";
                                }else{
                                    typeString+=getResources().getString(R.string.identify);
                                }
                                surveyType.setText(typeString+" ");
                                iconDay.setTypeface(fontSymbol);
                                name.setTypeface(fontText);

                                // The icon is a glyph from the symbol font.
                                iconDay.setText("n");
                                name.setText(Survey_detail.getString("name"));

                                // Captured per row, so each listener opens its own survey.
                                final String id = Survey_detail.getString("id");
                                myView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Read on every tap, so a registration completed after
                                            // the list loaded is taken into account.
                                            boolean registrateStatus = database.getRegistrateStatus();
                                            // The choice uses the displayed status text rather
                                            // than the JSON, with a case-insensitive check for the
                                            // anonymous label; anonymous surveys open without any
                                            // registration check.
                                            if (surveyType.getText().toString().toLowerCase().contains(getString(R.string.anonymous).toLowerCase())) {
                                                Bundle b = new Bundle();
                                                b.putString("idSurvey", id);
                                                b.putString("idParticipant", database.getUser());
                                                intentSurvey.putExtras(b);
                                                startActivity(intentSurvey);
                                            } else {
                                                // Identified surveys need a registered user;
                                                // otherwise the user only sees a toast.
                                                if (registrateStatus) {
                                                    Bundle b = new Bundle();
                                                    b.putString("idSurvey", id);
                                                    b.putString("idParticipant", database.getUser());
                                                    intentSurvey.putExtras(b);
                                                    startActivity(intentSurvey);
                                                } else {
                                                    createToast(getResources().getString(R.string.toast_registration_needed));
                                                }
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Rows are appended in the order the reply lists them.
                                surveyList.addView(myView);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        // With no surveys, the heading shows the empty message instead.
                        surveyTitle.setText(getResources().getString(R.string.empty_survey));
                    }
                } catch (JSONException e) {
                    // If the outer parse fails, no rows are added and only the dialog is closed.
                    e.printStackTrace();
                }
                opendialog(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                //Pokud nepůjde připojit
                Log.e("Success",String.valueOf(statusCode));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                // A fixed message replaces the heading text.
                surveyTitle.setText("Nejste připojeni k internetu.");
                opendialog(false);
            }
        });
    }

    //Tlačítko home
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the menu item is handled; other items go to the default handling.
        if (id == R.id.showMenu) {
            Intent subActivity = new Intent(this, Navigation.class);
            subActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(subActivity);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
