/*
 * Shows one day of a conference programme as a horizontal timeline: a row of day buttons, an hour
 * header and, for each hall, a row of coloured session blocks where each minute is `multiplier`
 * pixels wide. onCreate sizes elements from the screen height, makes the header and body scroll
 * views mirror each other, builds the day switcher from `database.getDays()` and opens the day
 * whose "dd.MM." date matches today, else the first. buildTimeline clears and refills the header,
 * hall-title and session layouts for one day id, and scrolls to the current time when that day is
 * today. Tapping a session whose type is not "b" opens SessionInfo with its id.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.gcon.csarim2019.Activities.Programme.SessionInfo;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Day;
import com.weltanor.gcon.csarim2019.Objects.Session;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Timeline extends UpdateActivity {

    Typeface fontText;
    LinearLayout sectionLayout, hallLayout, timeLayout;
    HorizontalScrollView sectionScroll, timeScroll;
    /**
     * "HH:mm" formatter used both to read the start hour of the timeline and to parse session
     * start and end strings.
     */
    SimpleDateFormat format;

    /**
     * Screen height in pixels; most sizes below are fractions of it.
     */
    int height;

    /**
     * Pixels per minute, so one hour column is 60 * 6 = 360 pixels wide.
     */
    int multiplier = 6;

    /**
     * Given in sp here and converted to pixels in onCreate before any layout uses it.
     */
    int hallTitleHeight = 22;
    /**
     * These starting values are replaced in onCreate by fractions of the screen height.
     */
    int sessionHeight = 150;
    int timeTitleHeight = 40;
    int daySwitcherHeight = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        // Turns the 22 sp hall title height into pixels for the current display scaling.
        hallTitleHeight = convertSpToPixels(hallTitleHeight);
        timeTitleHeight = convertSpToPixels(timeTitleHeight);

        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_timeline));
        // Applies the bundled font to the whole title text, from index 0 to its length.
        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        setTitle(SS);

        TableRow daySwitcher = (TableRow) findViewById(R.id.daySwitcher);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only the vertical size is kept, as the base for getIntFromRatio.
        height = size.y;

        // On a 1920 pixel tall screen this gives 96 for the time header, 192 for each session row
        // and 115 for the day switcher (115.2 truncated).
        timeTitleHeight = getIntFromRatio(height, 0.05);
        sessionHeight = getIntFromRatio(height, 0.1);
        daySwitcherHeight = getIntFromRatio(height, 0.06);

        sectionLayout = (LinearLayout) findViewById(R.id.sectionScroll);
        hallLayout = (LinearLayout) findViewById(R.id.hallScroll);
        timeLayout = (LinearLayout) findViewById(R.id.timeScroll);
        timeScroll = (HorizontalScrollView) findViewById(R.id.timeHorizontal);
        sectionScroll = (HorizontalScrollView) findViewById(R.id.sectionHorizontal);

        format = new SimpleDateFormat("HH:mm");

        timeScroll.setHorizontalScrollBarEnabled(false);
        sectionScroll.setHorizontalScrollBarEnabled(false);

        RelativeLayout.LayoutParams paramsBody = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the timeline body down by the time header plus the day switcher so it starts
        // beneath both.
        paramsBody.setMargins(0, timeTitleHeight+daySwitcherHeight, 0, 0);
        findViewById(R.id.timelineBody).setLayoutParams(paramsBody);

        // Each scroll view copies its horizontal offset to the other, so the hour header stays
        // aligned with the session rows whichever one the user drags.
        sectionScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = sectionScroll.getScrollX();
                timeScroll.setScrollX(scrollX);
            }
        });
        timeScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = timeScroll.getScrollX();
                sectionScroll.setScrollX(scrollX);
            }
        });

        // Index of the day shown first; stays 0 when no day matches today's date.
        int defDay = 0;

        try {

            final List<Day> days = database.getDays();

            // Day dates are compared as strings with today formatted as "dd.MM.", so they must be
            // stored in that exact form; if several match, the last one wins.
            for(Day day : days){
                SimpleDateFormat dateFormatDefDay = new SimpleDateFormat("dd.MM.");
                final String currentDefDay = dateFormatDefDay.format(new Date());
                if(day.getDate().equals(currentDefDay)){
                    defDay = days.indexOf(day);
                }
            }

            for (final Day day : days) {

                // Zero width with weight 1 gives every day button an equal share of the row.
                TableRow.LayoutParams dsParams = new TableRow.LayoutParams(0, daySwitcherHeight);
                dsParams.weight = 1;
                final TextView dayButton = new TextView(this);
                dayButton.setLayoutParams(dsParams);
                dayButton.setText(day.getDate());
                dayButton.setTypeface(fontText);
                dayButton.setTextSize(15);
                dayButton.setPadding(10, 0, 10, 0);
                dayButton.setGravity(Gravity.CENTER);

                // Only the default day starts in the selected style.
                if (days.indexOf(day) == defDay) {
                    dayButton.setTextColor(getResources().getColor(R.color.TextDefault));
                    dayButton.setBackgroundResource(R.drawable.switched_button);
                } else {
                    dayButton.setTextColor(getResources().getColor(R.color.ButtonText));
                    dayButton.setBackgroundResource(R.drawable.un_switched_button);
                }

                // A tap rebuilds the timeline for that day, resets every child of the switcher to
                // the unselected style, then marks only the tapped view as selected; all switcher
                // children are cast to TextView.
                dayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buildTimeline(day.getId(), day.getDate());
                        for (int i = 0; i < daySwitcher.getChildCount(); i++) {
                            TextView currentButton = (TextView) daySwitcher.getChildAt(i);

                            currentButton.setBackgroundResource(R.drawable.un_switched_button);
                            currentButton.setGravity(Gravity.CENTER);
                            currentButton.setPadding(10, 0, 10, 0);
                            currentButton.setTextColor(getResources().getColor(R.color.ButtonText));

                        }
                        TextView btn = (TextView) v;
                        btn.setTextColor(getResources().getColor(R.color.TextDefault));
                        v.setBackgroundResource(R.drawable.switched_button);
                    }
                });
                daySwitcher.addView(dayButton);

            }

            // With no days a toast is shown and no timeline is built.
            if (days.isEmpty()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_programme), Toast.LENGTH_SHORT).show();
            } else {
                buildTimeline(days.get(defDay).getId(), days.get(defDay).getDate());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the whole timeline for one day; the loading dialog opened here is closed again in
     * each branch and in both catch blocks.
     */
    public void buildTimeline(Long dayId, String currentDate) {
        opendialog(true);

        try {
            // Old views are removed first so switching days does not stack a second timeline onto
            // the first.
            timeLayout.removeAllViews();
            hallLayout.removeAllViews();
            sectionLayout.removeAllViews();
            // Earliest session time of the day; null means the day has nothing to show and only a
            // toast follows.
            java.util.Date sessionStart = database.getTimelineFirstSessionTime(dayId);

            if (sessionStart != null) {
                // Hall names and hall ids are read separately and matched by index i below.
                List<String> hallArray = database.getHallListbyDay(dayId);
                Long[] hallId = database.getArrayIdHall(dayId);

                LinearLayout timeTitleLayout = new LinearLayout(this);
                // The header always covers 12 hour columns, starting at the full hour of the first
                // session.
                for (int i = 0; i < 12; i++) {

                    ImageView hour = new ImageView(this);
                    RelativeLayout.LayoutParams hourLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    hourLayoutParams.setMargins(0, 0, 0, 0);
                    hour.setLayoutParams(hourLayoutParams);
                    hour.setBackgroundResource(R.drawable.timelinehour);

                    int tempCurrentHour = Integer.valueOf(format.format(sessionStart).substring(0, 2));
                    // Hours wrap past midnight, e.g. a start at 22:10 gives labels 22, 23, 0, 1
                    // for i = 0 to 3.
                    tempCurrentHour = (tempCurrentHour + i) % 24;

                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    // One pixel less than a full hour, 359 pixels at multiplier 6.
                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(60 * multiplier - 1, timeTitleHeight);
                    relativeLayoutParams.setMargins(0, 0, 0, 0);
                    relativeLayout.setLayoutParams(relativeLayoutParams);

                    TextView time = new TextView(this);
                    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The full-hour label sits 1 minute (6 pixels) right of the column start, and
                    // the half-hour label at 31 minutes (186 pixels).
                    timeParams.setMargins(1 * multiplier, 25, 0, 0);
                    time.setTypeface(fontText, Typeface.BOLD);
                    time.setTextColor(getResources().getColor(R.color.TextDefault));
                    time.setLayoutParams(timeParams);
                    time.setText(tempCurrentHour + ":00");
                    // Label text size is 2% of the screen height in pixels, the half-hour label
                    // 1.5%.
                    time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getIntFromRatio(height, 0.02));

                    TextView timeHalf = new TextView(this);
                    RelativeLayout.LayoutParams timeHalfLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    timeHalfLayout.setMargins(31 * multiplier, 35, 0, 0);
                    timeHalf.setLayoutParams(timeHalfLayout);
                    timeHalf.setTypeface(fontText);
                    timeHalf.setText(tempCurrentHour + ":30");
                    timeHalf.setTextSize(TypedValue.COMPLEX_UNIT_PX, getIntFromRatio(height, 0.015));
                    timeHalf.setTextColor(getResources().getColor(R.color.TextDefault));

                    // The hour image is added first so both labels draw above it.
                    relativeLayout.addView(hour);
                    relativeLayout.addView(timeHalf);
                    relativeLayout.addView(time);

                    timeTitleLayout.addView(relativeLayout);

                }
                timeLayout.addView(timeTitleLayout);

                // Each hall adds one title to hallLayout and one row of sessions to sectionLayout,
                // so both layouts stack in the same order.
                for (int i = 0; i < hallArray.size(); i++) {
                    LinearLayout sectionLinear = new LinearLayout(this);

                    sectionLinear.setBaselineAligned(false);
                    TextView sectionTitle = new TextView(this);
                    LinearLayout.LayoutParams paramsSectionTitle = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, hallTitleHeight);

                    // Every title after the first is pushed down by a session row plus 5 pixels,
                    // matching the height each session row takes below its own title.
                    if (i == 0) {
                        paramsSectionTitle.setMargins(10, 0, 0, 0);
                    } else {
                        paramsSectionTitle.setMargins(10, sessionHeight + 5, 0, 0);
                    }
                    sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    sectionTitle.setLayoutParams(paramsSectionTitle);

                    sectionTitle.setTextColor(getResources().getColor(R.color.TextDefault));

                    sectionTitle.setText(hallArray.get(i));
                    sectionTitle.setTypeface(fontText, Typeface.BOLD);
                    hallLayout.addView(sectionTitle);

                    // The gap computation below treats this list as ordered by start time.
                    final List<Session> timelineList = database.getTimelineSessions(dayId, hallId[i]);

                    for (int j = 0; j < timelineList.size(); j++) {
                        final Session currentSession = timelineList.get(j);

                        TextView session = new TextView(this);

                        int sessionMin = currentSession.getLength();
                        // Block width is the length in minutes times the multiplier, e.g. 90
                        // minutes gives 540 pixels.
                        LinearLayout.LayoutParams paramsSession = new LinearLayout.LayoutParams(multiplier * sessionMin, sessionHeight);

                        int sessionTo;
                        // The first block is offset from the full hour the header starts at, e.g.
                        // a first session of the day at 08:45 and this hall's first at 09:30 give
                        // 90 minutes, so 540 pixels; later blocks are offset by the gap since the
                        // previous session ended, e.g. 10:00 to 10:15 gives 90 pixels. Dividing by
                        // 60000 turns milliseconds into minutes, and Math.abs keeps the margin
                        // non-negative when times overlap.
                        if (j == 0) {
                            sessionTo = Math.abs(Long.valueOf(((format.parse(currentSession.getTimeFrom())).getTime() - (format.parse(format.format(sessionStart).substring(0, 2) + ":00")).getTime()) / 60000).intValue());
                        } else {
                            java.util.Date sessionFrom = format.parse(currentSession.getTimeFrom());
                            sessionTo = Math.abs(Long.valueOf(((format.parse(timelineList.get(j - 1).getTimeTo())).getTime() - sessionFrom.getTime()) / 60000).intValue());
                        }

                        // Rows after the first get 5 extra pixels, the same 5 added to their hall
                        // title margin.
                        if (i == 0) {
                            paramsSession.setMargins(sessionTo * multiplier, hallTitleHeight, 0, 0);
                        } else {
                            paramsSession.setMargins(sessionTo * multiplier, hallTitleHeight + 5, 0, 0);
                        }

                        session.setLayoutParams(paramsSession);
                        session.setGravity(Gravity.CENTER);
                        session.setBackgroundResource(R.drawable.timeline_session);
                        session.setBackgroundResource(R.drawable.timeline_session);

                        ((GradientDrawable) session.getBackground()).setColor(currentSession.getTimeline());
                        int colorInt = currentSession.getTimeline();
                        // Text colour follows the mean of the red, green and blue channels, e.g.
                        // (200, 50, 50) averages 100 and gets white text, (240, 240, 200) averages
                        // 226 and gets black.
                        int avg = (Color.red(colorInt) + Color.green(colorInt) + Color.blue(colorInt)) / 3;

                        if (avg < 150) {
                            session.setTextColor(Color.WHITE);
                        } else {
                            session.setTextColor(Color.BLACK);
                        }

                        String text = "";
                        String sessionTimeStart = currentSession.getTime();
                        String sessionName = currentSession.getName();

                        // Sessions under 29 minutes, at most 168 pixels wide, get no text.
                        if (sessionMin < 29) {
                            session.setText(text);
                        } else {
                            session.setText(sessionTimeStart + "\n" + sessionName);
                        }

                        session.setTextSize(12);
                        session.setTypeface(fontText);
                        sectionLinear.addView(session);

                        // Sessions of type "b" get no click listener and so open nothing.
                        if (!currentSession.getType().equals("b")) {
                            session.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Timeline.this, SessionInfo.class);
                                    Bundle params = new Bundle();
                                    // SessionInfo receives the session id under the key
                                    // "sessionId".
                                    params.putLong("sessionId", currentSession.getId());
                                    intent.putExtras(params);
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                    sectionLayout.addView(sectionLinear);
                }

                Log.e("DATE", currentDate);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.", Locale.ENGLISH);
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
                // The result is discarded; the call only makes a date not in "dd.MM." form throw
                // ParseException, which ends in the catch that closes the dialog.
                dateFormat.parse(currentDate);
                String today = dateFormat.format(new Date());
                if (currentDate.equals(today)) {

                    Log.e("Aktualni datum", "YES");

                    String currentTime = format1.format(new Date());
                    // Formatting then parsing keeps only hours and minutes of the current time,
                    // the same basis as the fixed 20:30 end parsed next.
                    Date timeCurrent = format1.parse(currentTime);

                    String endTime = "20:30";
                    Date fixedEndTime = format1.parse(endTime);
                    Log.e("currentTime", currentTime);
                    SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                    SimpleDateFormat hourFormat = new SimpleDateFormat("HH");

                    Log.e("Start", sessionStart.toString());

                    // Auto-scroll happens only after the first session has started and before
                    // 20:30.
                    if (sessionStart.before(timeCurrent) && timeCurrent.before(fixedEndTime)) {

                        int startMinutes = Integer.valueOf(minuteFormat.format(sessionStart));
                        int hours = Integer.valueOf(hourFormat.format(timeCurrent));
                        Log.e("Hour", String.valueOf(hours));
                        int minutes = Integer.valueOf(minuteFormat.format(timeCurrent));

                        Log.e("Minutes", String.valueOf(minutes));

                        int firstHour = Integer.valueOf(hourFormat.format(sessionStart));
                        int minsOfTheHour = minutes - Integer.valueOf(minuteFormat.format(sessionStart));

                        // minutes from the full hour the timeline starts at
                        int minsToScroll = ((hours - firstHour) * 60) + minsOfTheHour + startMinutes;

                        minsToScroll *= multiplier;

                        Log.e("position", String.valueOf(minsToScroll));
                        Log.e("Provedeno", "YES");
                        scroll(minsToScroll);
                    }
                    opendialog(false);
                } else {

                    // Days other than today start at the left edge.
                    sectionScroll.fullScroll(View.FOCUS_LEFT);

                    Log.e("NO", "NO");
                    opendialog(false);
                }
            } else {
                opendialog(false);
                createToast(getResources().getString(R.string.empty_programme));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            opendialog(false);
        } catch (ParseException e) {
            e.printStackTrace();
            opendialog(false);
        }
    }

    /**
     * Truncates toward zero, e.g. 1920 * 0.06 = 115.2 becomes 115.
     */
    public int getIntFromRatio(int parent, Double ratio) {
        return Double.valueOf(parent * ratio).intValue();
    }

    /**
     * The scroll is posted to the view's queue so it runs after the current call returns, once the
     * rebuilt rows can be laid out and are wide enough to scroll to the position.
     */
    public void scroll(final int position) {
        sectionScroll.post(new Runnable() {
            @Override
            public void run() {
                sectionScroll.scrollTo(position, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns to Navigation, clearing activities above it, and closes this one.
        if(id == R.id.showMenu){
            Intent i = new Intent(this, Navigation.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the display's scaled text density and truncates the result, e.g. 22 sp at a scale of 3
     * becomes 66 pixels.
     */
    public int convertSpToPixels(float sp) {
        int px;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        return px;
    }
}
