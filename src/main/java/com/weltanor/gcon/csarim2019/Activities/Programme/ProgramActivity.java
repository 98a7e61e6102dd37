/*
 * Shows one button per conference day and sends each tap to the right programme screen. onCreate
 * styles the title, reads the days through the database field it inherits from UpdateActivity, and
 * inflates a day_hall_button row for each day into the dayList layout. Each row's click listener
 * checks Settings.ProgrammeWithoutHalls and the day's hall id, then opens either Sections for one
 * hall or HallActivity to choose a hall. The two action-bar items open Navigation or search and
 * close this screen.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Day;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class ProgramActivity extends UpdateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface regTypeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        String actionBarTitle = getResources().getString(R.string.title_activity_program);
        SpannableStringBuilder SS = new SpannableStringBuilder(actionBarTitle);
        // The span covers the whole title, from 0 to its length, so all of it uses the Ubuntu
        // face.
        SS.setSpan(new CustomTypefaceSpan("", regTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.setTitle(SS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        TextView selectTextView = (TextView) findViewById(R.id.selectTextView);

        ArrayList<Day> days = null;
        try {
            days = database.getDays();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Every button's hall-list branch shares this one intent, so each putExtras call merges
        // new extras into those from earlier taps.
        final Intent intent = new Intent(this, HallActivity.class);


        LinearLayout listView = (LinearLayout) findViewById(R.id.dayList);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so each button has a 20 px gap below it.
        params.setMargins(0, 0, 0, 20);

        selectTextView.setTypeface(regTypeface, Typeface.BOLD);

        for(final Day day: days){
            // The row is inflated with no parent, so it has no layout params of its own; the next
            // line sets them.
            View dayHallButton = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            dayHallButton.setLayoutParams(params);

            TextView iconDay = (TextView) dayHallButton.findViewById(R.id.iconDay);
            TextView textDay = (TextView) dayHallButton.findViewById(R.id.textDay);

            // The icon view uses the symbol font, so the letter set on it is drawn as that font's
            // glyph.
            iconDay.setTypeface(iconFont);
            textDay.setTypeface(regTypeface);

            iconDay.setText("n");
            // A day with text "Day 1" and weekday "Saturday" shows as "Day 1 - Saturday".
            textDay.setText(day.getText() + " - " + day.getDayOfWeek());

            dayHallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Podminka", Settings.ProgrammeWithoutHalls.toString());
                    // With this setting on, halls are skipped: Sections opens with the day's
                    // stored hall id, even when that id is 0.
                    if(Settings.ProgrammeWithoutHalls){
                        Bundle bundle = new Bundle();
                        bundle.putString("title", day.getText());
                        bundle.putLong("dayId", day.getId());
                        bundle.putLong("hallId", day.getHall());

                        Intent intent = new Intent(ProgramActivity.this, Sections.class);
                        intent.putExtras(bundle);
                        ProgramActivity.this.startActivity(intent);

                    }else{
                        // A hall id of 0 opens HallActivity so the user can pick a hall. Any other
                        // id opens Sections for that hall, titled with the hall's name.
                        if (day.getHall() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("date", day.getText());
                            bundle.putLong("dayId", day.getId());
                            bundle.putString("title", day.getText());
                            // The date and title keys get the same day text.
                            intent.putExtras(bundle);
                            ProgramActivity.this.startActivity(intent);
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                // The lookup runs first, so if it throws, no intent is built or
                                // started.
                                bundle.putString("title", database.getHallnameById(day.getHall()));
                                bundle.putLong("dayId", day.getId());
                                bundle.putLong("hallId", day.getHall());

                                // This local intent hides the shared HallActivity intent inside
                                // this branch only.
                                Intent intent = new Intent(ProgramActivity.this, Sections.class);
                                intent.putExtras(bundle);
                                ProgramActivity.this.startActivity(intent);
                            } catch (SQLException e) {
                                // On a database error the tap only prints the stack trace and
                                // stays on this screen.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            listView.addView(dayHallButton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_program, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.showMenu){
            Intent intent = new Intent(ProgramActivity.this, Navigation.class);
            // CLEAR_TOP, together with finish() below, returns to an existing Navigation instance
            // instead of stacking a new one, and this screen does not stay behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ProgramActivity.this.finish();
            return true;
        }

        if(id == R.id.search){
            Intent intent = new Intent(ProgramActivity.this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ProgramActivity.this.finish();
            return true;
        }

        // Items other than these two are handled by the superclass.
        return super.onOptionsItemSelected(item);
    }
}
