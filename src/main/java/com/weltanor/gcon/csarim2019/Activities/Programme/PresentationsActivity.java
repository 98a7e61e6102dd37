/*
 * Shows one conference presentation, read by the id passed in the launching intent, and lets the
 * user add it to or remove it from a personal list and rate it. onCreate loads the presentation
 * and its session from the inherited database, fills the header, session link, speaker and author
 * buttons and the HTML abstract, then wires the buttons. Adding to the personal list writes to the
 * database and sets an alarm ten minutes before the start; removing deletes the row and cancels
 * that alarm, both keyed by the presentation id. A rating goes out as a form post through the
 * inherited HTTP client.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.NotificationPublisher;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Presentation;
import com.weltanor.gcon.csarim2019.Objects.Session_list;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Relies on UpdateActivity for the database and client fields used throughout.
 */
public class PresentationsActivity extends UpdateActivity {
    /**
     * Current personal-list state, set from the database in onCreate and flipped by the personal
     * button so each tap knows whether to add or remove.
     */
    Boolean pers;
    /**
     * Last toast shown by the rating dialog, kept so a new warning can cancel the previous one
     * instead of queueing behind it.
     */
    Toast t;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The icon font draws single letters as glyphs, which is why the icon views below get
        // one-character texts such as "i", "a" or "A".
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface regTypeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface itlTypeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        pers = false;

        // The title is wrapped in a span so the action bar shows it in the bundled regular font.
        String actionBarTitle = getString(R.string.title_activity_presentations);
        SpannableStringBuilder SS = new SpannableStringBuilder(actionBarTitle);
        SS.setSpan(new CustomTypefaceSpan("", regTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.setTitle(SS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentations);

        // The launcher must supply "presentationId" and "sessionDate"; a missing long extra reads
        // as 0, which then matches no presentation.
        Bundle bundle = getIntent().getExtras();
        final Long idPresentation = bundle.getLong("presentationId");
        // Must be in dd.MM.yyyy form, because it is later joined with the start time and parsed
        // with the pattern "dd.MM.yyyy HH:mm".
        final String sessionDate = bundle.getString("sessionDate");
        Log.e("idPresentation", String.valueOf(idPresentation));

        TextView presentationNameView = (TextView) findViewById(R.id.presentationName);
        TextView sessionTitleView = (TextView) findViewById(R.id.sessionTitle);
        TextView speakersTitleView = (TextView) findViewById(R.id.speakersTitle);
        TextView authorsTitleView = (TextView) findViewById(R.id.authorsTitle);
        TextView actionsTitleView = (TextView) findViewById(R.id.actionsTitle);
        TextView abstractTitleView = (TextView) findViewById(R.id.abstractTitle);
        final TextView personalIco = (TextView) findViewById(R.id.personalIcon);
        final TextView personalText = (TextView) findViewById(R.id.personalButtonText);
        WebView abstractWebView = (WebView) findViewById(R.id.abstractText);
        final LinearLayout personalAdd = (LinearLayout) findViewById(R.id.personalButton);
        LinearLayout rateButton = (LinearLayout) findViewById(R.id.rateButton);
        final TextView rateButtonIcon = (TextView) findViewById(R.id.rateButtonIco);
        TextView rateButtonText = (TextView) findViewById(R.id.rateButtonText);
        TextView timeAndDateView = (TextView) findViewById(R.id.timeAndDate);

        presentationNameView.setTypeface(regTypeface, Typeface.BOLD);
        sessionTitleView.setTypeface(regTypeface, Typeface.BOLD);
        speakersTitleView.setTypeface(regTypeface, Typeface.BOLD);
        authorsTitleView.setTypeface(regTypeface, Typeface.BOLD);
        actionsTitleView.setTypeface(regTypeface, Typeface.BOLD);
        abstractTitleView.setTypeface(regTypeface, Typeface.BOLD);
        timeAndDateView.setTypeface(regTypeface, Typeface.ITALIC);
        personalIco.setTypeface(iconFont);
        rateButtonIcon.setTypeface(iconFont);
        rateButtonText.setTypeface(regTypeface);
        personalText.setTypeface(regTypeface);

        try {
            // Everything from here to the end of the try needs these two rows; an SQLException
            // skips the rest of the view setup, but the rating button below is still wired because
            // it sits outside the try.
            final Presentation presentation = database.getPresentationById(idPresentation);
            final Session_list session = database.getSessionListByIdSession(presentation.getSessionId());

            // Sets the initial button look; only the "in list" case is styled here, the other look
            // comes from the layout.
            pers = presentation.inPersonal();

            presentationNameView.setText(presentation.getName());
            timeAndDateView.setText(presentation.getTime_from() + " - " + presentation.getTime_to() + " ");
            if (pers) {
                personalAdd.setBackground(getResources().getDrawable(R.drawable.radius_clear_button));
                personalText.setText(getResources().getString(R.string.action_personal));
                personalText.setTextColor(getResources().getColor(R.color.clearButtonText));
                personalIco.setTextColor(getResources().getColor(R.color.clearButtonText));
                personalIco.setText("A");
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 20);

            // Toggles the personal state, updating the database first and then the button style,
            // toast and pers flag so they stay in step.
            personalAdd.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(View view) {
                    // Removing also cancels the reminder alarm inside inPersonal.
                    if (pers) {
                        inPersonal(false, idPresentation);
                        personalAdd.setBackground(getResources().getDrawable(R.drawable.radius));
                        personalText.setText(getResources().getString(R.string.action_personal));
                        personalText.setTextColor(getResources().getColor(R.color.ButtonText));
                        personalIco.setTextColor(getResources().getColor(R.color.Icon));
                        personalIco.setText("a");
                        createToast(getResources().getString(R.string.toast_personal_removed));
                        pers = false;
                    } else {
                        // On add, a reminder is scheduled only if the start is more than ten
                        // minutes away, since calculateDelay returns 0 otherwise and
                        // createNotification then does nothing.
                        inPersonal(true, idPresentation);
                        personalAdd.setBackground(getResources().getDrawable(R.drawable.radius_clear_button));
                        personalText.setText(getResources().getString(R.string.action_personal));
                        personalText.setTextColor(getResources().getColor(R.color.clearButtonText));
                        personalIco.setTextColor(getResources().getColor(R.color.clearButtonText));
                        personalIco.setText("A");
                        createToast(getResources().getString(R.string.toast_personal_added));
                        pers = true;

                        //Create notification
                        String sessionWithTime = sessionDate + " " +  presentation.getTime_from();
                        // For example, sessionDate "12.06.2019" and start "14:30" give "12.06.2019
                        // 14:30"; at 12:00 that day the delay is 9,000,000 ms minus 600,000, so
                        // the alarm fires at 14:20.
                        long delay = calculateDelay(sessionWithTime);
                        createNotification(presentation.getId(), presentation.getName(), delay, getApplicationContext());
                    }
                }
            });

            LinearLayout sessionList = (LinearLayout) findViewById(R.id.sessionList);
            // A single button links to the parent session; it shows the day, time and hall and
            // opens SessionInfo with the session id.
            View sessionButton = LayoutInflater.from(this).inflate(R.layout.session_button, null, false);
            sessionButton.setLayoutParams(params);

            TextView sessionIcon = (TextView) sessionButton.findViewById(R.id.iconTV);
            TextView sessionText = (TextView) sessionButton.findViewById(R.id.textTV);
            TextView sessionTime = (TextView) sessionButton.findViewById(R.id.timeTV);

            sessionIcon.setTypeface(iconFont);
            sessionText.setTypeface(regTypeface);
            sessionTime.setTypeface(itlTypeface);

            sessionIcon.setText("i");
            sessionIcon.setPadding(2,2,2,2);
            sessionText.setText(session.getName());
            sessionTime.setText(session.getDay() + "  " + session.getTime() + "  " + session.getHallName() + " ");
            sessionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PresentationsActivity.this, SessionInfo.class);

                    Bundle bundle = new Bundle();
                    bundle.putLong("sessionId", session.getId());
                    intent.putExtras(bundle);

                    PresentationsActivity.this.startActivity(intent);
                }
            });
            sessionList.addView(sessionButton);



            final LinearLayout speakersList = (LinearLayout) findViewById(R.id.speakersList);
            final LinearLayout authorList = (LinearLayout) findViewById(R.id.authorList);

            // One intent is shared by all participant buttons; each click overwrites its
            // "idParticipant" extra before starting, so the clicked button's id is always the one
            // sent.
            final Intent intentParticipant = new Intent(this, ParticipantActivity.class);
            final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, 0, 0, 20);

            // Status "s" puts a participant under speakers and "a" under authors; any other status
            // is skipped, and each heading becomes visible only when at least one matching
            // participant is added.
            for(final Participant participant: presentation.getSpeaker()){
                if(participant.getStatus().equals("s")){
                    speakersTitleView.setVisibility(View.VISIBLE);

                    View dayHallButton = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
                    dayHallButton.setLayoutParams(params1);

                    TextView iconDay = (TextView) dayHallButton.findViewById(R.id.iconDay);
                    TextView textDay = (TextView) dayHallButton.findViewById(R.id.textDay);

                    iconDay.setTypeface(iconFont);
                    textDay.setTypeface(regTypeface);

                    iconDay.setText("i");
                    dayHallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("idParticipant", participant.getId());
                            intentParticipant.putExtras(bundle);

                            PresentationsActivity.this.startActivity(intentParticipant);
                        }
                    });
                    textDay.setText(participant.getName());

                    speakersList.addView(dayHallButton);

                }else if(participant.getStatus().equals("a")){
                    authorsTitleView.setVisibility(View.VISIBLE);

                    View dayHallButton = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
                    dayHallButton.setLayoutParams(params1);

                    TextView iconDay = (TextView) dayHallButton.findViewById(R.id.iconDay);
                    TextView textDay = (TextView) dayHallButton.findViewById(R.id.textDay);

                    iconDay.setTypeface(iconFont);
                    textDay.setTypeface(regTypeface);

                    iconDay.setText("i");
                    textDay.setText(participant.getName());
                    dayHallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("idParticipant", participant.getId());
                            intentParticipant.putExtras(bundle);

                            PresentationsActivity.this.startActivity(intentParticipant);
                        }
                    });

                    authorList.addView(dayHallButton);
                }
            }


            // The abstract and its heading stay hidden when the abstract text is empty.
            if(!presentation.getAbstract().isEmpty()){
                abstractWebView.setVisibility(View.VISIBLE);
                abstractTitleView.setVisibility(View.VISIBLE);

                abstractWebView.setBackgroundColor(Color.TRANSPARENT);

                // The mask drops the alpha byte so CSS gets a six-digit colour, e.g. 0xFF333333
                // becomes "#333333"; the @font-face points at the bundled Ubuntu font.
                String summary = "<html><head><style>@font-face {font-family: \"Ubuntu\";src: url(fonts/ubuntu.ttf) format(\"truetype\");}body {font-family: Ubuntu;margin: 0px;color:" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault)) +"}</style></head><body>" + presentation.getAbstract() + "</body></html>";
                String mimeType = "text/html";
                String encoding = "utf-8";
                // The asset base URL lets the relative url(fonts/ubuntu.ttf) in the style resolve
                // to the app's assets.
                abstractWebView.loadDataWithBaseURL("file:///android_asset/", summary, mimeType, encoding, null);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Opens a rating dialog each time; it can be closed with its button or by cancelling, and
        // is dismissed after a successful send.
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                final Dialog dialog = new Dialog(PresentationsActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Removing the dim flag and setting a transparent window background leaves only
                // the layout's own drawing visible.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.setContentView(R.layout.rating_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.show();

                LinearLayout closeButton = (LinearLayout) dialog.findViewById(R.id.closeButton);
                LinearLayout sendButton = (LinearLayout) dialog.findViewById(R.id.sendButton);
                TextView closeButtonText = (TextView) dialog.findViewById(R.id.closeButtonText);
                TextView sendButtonText = (TextView) dialog.findViewById(R.id.sendButtonText);
                TextView rateTitle = (TextView) dialog.findViewById(R.id.rateTitle);

                closeButtonText.setTypeface(regTypeface, Typeface.BOLD);
                sendButtonText.setTypeface(regTypeface, Typeface.BOLD);
                rateTitle.setTypeface(regTypeface, Typeface.BOLD);

                final RatingBar rate = (RatingBar) dialog.findViewById(R.id.ratingBar);

                closeButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       dialog.dismiss();
                   }
                });

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getRating returns a float, so no stars gives the string "0.0", which the
                        // check below treats as no choice made.
                        String rating = String.valueOf(rate.getRating());
                        Log.e("rating", rating);
                        if(rating.equals("0.0")){
                            if (t != null) {
                                t.cancel();
                            }
                            t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_choose_rating), Toast.LENGTH_SHORT);
                            t.show();
                        }else {
                            // The post carries the database name from Settings, the presentation
                            // id, the user, the fixed target "presentation" and the rating, e.g.
                            // "3.5".
                            gConParams params2 = new gConParams();
                            params2.put("dbconnect", Settings.DB);
                            params2.put("id", idPresentation.toString());

                            try {
                                // If the user lookup fails, the request is still sent without
                                // id_participant.
                                params2.put("id_participant", database.getUser());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            params2.put("what", "presentation");
                            params2.put("value", rating);

                            client.post("https://api.eventapp.example/legacy/sendRating.php", params2, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    // Only success closes the dialog; on failure it stays open so
                                    // the user can try again.
                                    dialog.dismiss();

                                    Log.e("Rating", responseString);

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rating_sent), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    /**
     * Adds or removes the presentation in the personal list; removal also cancels its alarm, while
     * adding leaves scheduling to the caller. Database errors are only printed, so the caller's UI
     * change goes ahead either way.
     */
    public void inPersonal(Boolean add, Long presentationId){
        try {
            if (add) {
                database.insertPersonalPresentation(presentationId);
            } else {
                database.removePresentationFromPersonal(presentationId);
                deleteNotification(presentationId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_presentations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item finishes this screen; the menu and search items open their screen with
        // CLEAR_TOP and also finish this one.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            this.finish();
            return true;
        }

        if(id == R.id.showMenu){
            Intent intent = new Intent(PresentationsActivity.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            PresentationsActivity.this.finish();
            return true;
        }

        if(id == R.id.search){
            Intent intent = new Intent(PresentationsActivity.this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            PresentationsActivity.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns milliseconds from now until ten minutes before the given "dd.MM.yyyy HH:mm" time, in
     * the device's default time zone. It returns 0 when that point is already past or under ten
     * minutes away, and also when parsing fails, so 0 always means no reminder.
     */
    private long calculateDelay(String presentationTime){
        long notifTime = 0;
        Log.e("Datum", presentationTime);
        try {
            Date presentationDate= new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(presentationTime);

            //10 min before Timing
            if((System.currentTimeMillis() + 600000) > presentationDate.getTime()){
                Log.e("Datum", "outOfDate");
                return 0;
            }else{
                Log.e("DatumPres: ", String.valueOf(presentationDate.getTime()));
                Log.e("DatumCurrent: ", String.valueOf(System.currentTimeMillis()));
                Log.e("DatumDelay: ", String.valueOf((presentationDate.getTime() - System.currentTimeMillis() - 600000)));

                // 600000 ms is the ten-minute lead; it is subtracted the same way as in the check
                // above so the result is never negative here.
                notifTime = (presentationDate.getTime() - System.currentTimeMillis() - 600000);

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return notifTime;
    }

    /**
     * Cancels the alarm set by createNotification; matching works because the intent targets the
     * same receiver class and uses the same request code, and the extras are not part of that
     * match.
     */
    private void deleteNotification(long id){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);

        // The request code is the id cast to int, the same cast used when scheduling, so both
        // refer to one pending intent per presentation.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) id, notificationIntent, 0);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules a one-shot broadcast to NotificationPublisher carrying the presentation name, a
     * reminder title and the id; a delay of 0 schedules nothing.
     */
    private void createNotification(long id, String presentationTitle, long delay, Context context){
        if(delay != 0) {
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);

            notificationIntent.putExtra("message", presentationTitle);
            notificationIntent.putExtra("title", getResources().getString(R.string.presenation_reminder));
            notificationIntent.putExtra("id", id);

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so
            // re-adding a presentation carries fresh extras instead of the old ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The delay is relative, so it is added to the elapsed-time clock, which wall-clock
            // changes do not shift; the WAKEUP type lets the alarm fire while the device sleeps.
            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }

}
