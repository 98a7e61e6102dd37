/*
 * Shows one poster's details, read from the local database by the "posterId" extra, and lets the
 * user open its topic, open each author, download an archive and send a rating. onCreate does all
 * the work in one pass. It styles the headings, reads the Poster, builds one topic row and one row
 * per author from the same inflated button layout, renders the abstract as HTML in a WebView, and
 * wires the download and rate buttons. Ratings go out as a form POST through the inherited HTTP
 * client, and the options menu only navigates.
 */
package com.weltanor.gcon.csarim2019.Activities.Poster;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Poster;
import com.weltanor.gcon.csarim2019.R;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

public class PosterDetail extends UpdateActivity {
    /**
     * Builds the whole screen once from the poster row. If the database read throws SQLException,
     * the stack trace is printed and the screen keeps only the title and typefaces set before the
     * read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_detail);
        // Two typefaces are loaded from assets: the symbol font for icon glyphs and the text font
        // for labels, headings and the title.
        final Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        //Nastaveni nadpisu do toolbaru
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(getString(R.string.title_activity_poster_info));
        // The span covers the whole title, from 0 to length, so the toolbar text is drawn in the
        // asset font rather than the theme font.
        spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(spannableTitle);

        //Ziskani id posteru
        final Long id_poster = getIntent().getExtras().getLong("posterId");

        //Priprava promennejch
        final TextView posterName = (TextView) findViewById(R.id.posterName);
        final TextView topicTitle = (TextView) findViewById(R.id.topicTitle);
        final TextView authorsTitle = (TextView) findViewById(R.id.authorsTitle);
        final TextView abstractTitle = (TextView) findViewById(R.id.abstractTitle);
        final TextView actionsTitle = (TextView) findViewById(R.id.actionsTitle);
        // The abstract is held as HTML, so a WebView is used here instead of a TextView.
        final WebView abstractText = findViewById(R.id.abstractText);

        final TextView rateIcon = (TextView) findViewById(R.id.rateIcon);
        final TextView downloadIcon = (TextView) findViewById(R.id.downloadButtonIco);
        final TextView rateButtonText = (TextView) findViewById(R.id.rateButtonText);
        final TextView downloadButtonText = (TextView) findViewById(R.id.downloadButtonText);

        final LinearLayout downloadButton =(LinearLayout) findViewById(R.id.downloadButton);

        posterName.setTypeface(font, Typeface.BOLD);
        topicTitle.setTypeface(font, Typeface.BOLD);
        authorsTitle.setTypeface(font, Typeface.BOLD);
        abstractTitle.setTypeface(font, Typeface.BOLD);
        actionsTitle.setTypeface(font, Typeface.BOLD);

        rateIcon.setTypeface(iconFont);
        downloadIcon.setTypeface(iconFont);
        downloadButtonText.setTypeface(font);
        rateButtonText.setTypeface(font);

        //Ziskani posteru z databaze
        try {
            //deklarace posteru
            final Poster poster;
            // database is not declared in this class, so it comes from UpdateActivity. The poster
            // fetched here is captured by the click listeners below.
            poster = database.getPostersById(id_poster);

            posterName.setText(poster.getName());

            //Vytvoreni parametru pro layouty
            LinearLayout.LayoutParams posterLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            posterLP.setMargins(0, 0, 0, 20);
            // topicList receives exactly one row, for the poster's own topic.
            LinearLayout topicList = (LinearLayout) findViewById(R.id.topicList);

            //Nahrani extra layoutu
            View tmpView = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            // The 20-pixel bottom margin from posterLP spaces this row from whatever follows it.
            tmpView.setLayoutParams(posterLP);

            TextView iconDay = (TextView)tmpView.findViewById(R.id.iconDay);
            TextView textDay = (TextView) tmpView.findViewById(R.id.textDay);

            iconDay.setTypeface(iconFont);
            textDay.setTypeface(font);

            // "i" is drawn in the symbol typeface, so it appears as an icon glyph rather than a
            // letter.
            iconDay.setText("i");
            iconDay.setPadding(2,2,2,2);
            textDay.setText(poster.getTopic_name());
            // Tapping the topic row opens PosterTopicInfo with the poster's topic id under
            // "id_topic", the same key that screen reads.
            tmpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PosterDetail.this, PosterTopicInfo.class);
                    Bundle b = new Bundle();
                    b.putLong("id_topic", poster.getId_topic());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            topicList.addView(tmpView);

                // An empty zip name hides and disables the download button. INVISIBLE still keeps
                // its space in the layout.
                if(poster.getZip().equals("")){
                    downloadButton.setVisibility(View.INVISIBLE);
                    downloadButton.setEnabled(false);
                }else{
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(true);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The archive URL is built from the database name in Settings.DB and
                            // the poster's zip name plus ".zip". ACTION_VIEW hands it to whatever
                            // app handles web links.
                            String url = "https://admin.conference-app.example/data/" + Settings.DB + "/data_pos/export/" + poster.getZip() + ".zip";
                            Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(internetIntent);
                        }
                    });

                }


            //Priprava intentu na participanta kliknuti

            //Uprava layoutu
            final LinearLayout authorsList = (LinearLayout) findViewById(R.id.authorsList);
            // One Intent is shared by every author row. putExtras merges into its extras, so each
            // tap overwrites "idParticipant" with the tapped author's id before launching.
            final Intent intentParticipant = new Intent(this, ParticipantActivity.class);

            LinearLayout.LayoutParams participantLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            participantLP.setMargins(0, 0, 0, 20);

            //Postence autoru posteru do layoutu
            for(final Participant participant : poster.getAuthors()){

                // The authors heading is made visible only when the loop runs at least once. With
                // no authors it keeps its layout visibility.
                authorsTitle.setVisibility(View.VISIBLE);

                //Vytvoreni layoutu
                View tmpView1 = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
                // All author rows share participantLP, so each gets MATCH_PARENT width and a
                // 20-pixel bottom margin.
                tmpView1.setLayoutParams(participantLP);

                TextView icoPar = (TextView) tmpView1.findViewById(R.id.iconDay);
                TextView textPar = (TextView) tmpView1.findViewById(R.id.textDay);

                icoPar.setTypeface(iconFont);
                textPar.setTypeface(font);
                icoPar.setText("i");
                tmpView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        b.putLong("idParticipant", participant.getId());
                        intentParticipant.putExtras(b);
                        startActivity(intentParticipant);
                    }
                });
                textPar.setText(participant.getName());
                authorsList.addView(tmpView1);
            }

            // The abstract heading and WebView are filled only for a non-empty abstract.
            if(!poster.getAbstracts().isEmpty()){
                abstractTitle.setVisibility(View.VISIBLE);
                //Postence abstraktu
                abstractText.setBackgroundColor(Color.TRANSPARENT);
                // CSS needs the colour as #RRGGBB, not as a signed int
                String textColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault));
                // The asset base URL lets the relative url(fonts/ubuntu.ttf) in the @font-face
                // rule resolve to the bundled font. The abstract HTML is placed into the body as
                // stored. The colour string comes from the line above: for example, 0xFF336699
                // masked with 0xFFFFFF gives 0x336699, which formats as "#336699".
                abstractText.loadDataWithBaseURL("file:///android_asset/", "<html><head><style>@font-face {font-family:" +
                        " \"Ubuntu\";" +
                        "src: url(fonts/ubuntu.ttf) format(\"truetype\");" +
                        "}body {font-family: Ubuntu;" +
                        "margin: 0px;" +
                        "color:"+ textColor +"}</style></head><body>" + poster.getAbstracts() + "</body></html>", "text/html", "utf-8", null);

            }
            //Uprava tlacitka hodnoceni
            findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {
                // Each tap builds a new rating dialog, so no rating state survives between taps.
                @Override
                public void onClick(View view) {
                    //Vytvoreni dialogu a odstraneni nadpisu
                    Dialog dialog = new Dialog(PosterDetail.this);
                    // The title feature must be removed before setContentView, or the window
                    // rejects the request.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.rating_dialog);
                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.show();

                    //Prirazeni promennejch a deklarace
                    LinearLayout closeButton = (LinearLayout) dialog.findViewById(R.id.closeButton);
                    LinearLayout sendButton = (LinearLayout) dialog.findViewById(R.id.sendButton);
                    TextView closeTextButton = (TextView) dialog.findViewById(R.id.closeButtonText);
                    TextView sendTextButton = (TextView) dialog.findViewById(R.id.sendButtonText);
                    TextView ratingTitle = (TextView) dialog.findViewById(R.id.rateTitle);
                    closeTextButton.setTypeface(font, Typeface.BOLD);
                    sendTextButton.setTypeface(font, Typeface.BOLD);
                    ratingTitle.setTypeface(font, Typeface.BOLD);

                    // ratingBar is read only when Send is tapped, so the value sent is the one
                    // shown at that moment.
                    final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The form carries the database name, the poster id, the user, the
                            // kind "poster" and the rating value.
                            RequestParams params = new RequestParams();
                            params.put("dbconnect", Settings.DB);
                            params.put("id", id_poster.toString());
                            try {
                                // If reading the user throws, the stack trace is printed and the
                                // request is still sent without "id_participant".
                                params.put("id_participant", database.getUser());

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            params.put("what", "poster");
                            // getRating returns a float, so a 3.5-star choice is sent as "3.5".
                            params.put("value", String.valueOf(ratingBar.getRating()));

                            client.post("https://api.conference-app.example/legacy/sendRating.php", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, String s) {
                                    // Only a success closes the dialog. The server reply is
                                    // logged, and a confirmation toast is shown.
                                    dialog.dismiss();
                                    Log.e("Rating", s);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rating_sent), Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                    // On failure the dialog stays open, so the user can press Send
                                    // again.
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });



                }
            });


        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Inflates the presentations menu; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_presentations, menu);
        return true;
    }

    /**
     * goBack closes this screen. showMenu and search open their screens with
     * FLAG_ACTIVITY_CLEAR_TOP and then finish this one. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            final Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (id == R.id.search) {
            final Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
