/*
 * Lists the halls of one programme day as buttons and opens Sections for the hall tapped. The day
 * comes from the dayId extra and the title from the title extra of the starting Intent. The halls
 * are read from the local database. Each inflated button carries the day id forward together with
 * the hall's own id and name. If the query throws SQLException, the list stays empty and only the
 * heading is shown.
 */
package com.weltanor.gcon.csarim2019.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Hall;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Halls of one day of the programme
 */
public class HallActivity extends UpdateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface regTypeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        Bundle extras = getIntent().getExtras();
        // Final so the click listeners built in the loop below can read it. The extras must hold
        // both dayId and title.
        final long dayId = extras.getLong("dayId");

        SpannableStringBuilder SS = new SpannableStringBuilder(extras.getString("title"));
        SS.setSpan(new CustomTypefaceSpan("", regTypeface), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        TextView selectTextView = (TextView) findViewById(R.id.selectTextView);
        selectTextView.setTypeface(regTypeface, Typeface.BOLD);
        selectTextView.setText(getResources().getString(R.string.select_hall));

        // Starts as an empty list so the loop below has something to walk when getHallById throws.
        ArrayList<Hall> halls = new ArrayList<>();
        try {
            halls = database.getHallById(dayId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LinearLayout listView = (LinearLayout) findViewById(R.id.dayList);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by every button, giving each a bottom margin of 20
        // pixels.
        params.setMargins(0, 0, 0, 20);

        for (final Hall hall : halls) {
            // Inflated without a parent, so the size and margins come only from the params set on
            // the next line.
            View hallButton = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            hallButton.setLayoutParams(params);

            TextView iconDay = (TextView) hallButton.findViewById(R.id.iconDay);
            TextView textDay = (TextView) hallButton.findViewById(R.id.textDay);

            iconDay.setTypeface(iconFont);
            textDay.setTypeface(regTypeface);

            // A glyph from the gconsymbol font shown in iconDay, not readable text.
            iconDay.setText("n");
            textDay.setText(hall.getHallName());

            hallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sections receives the hall name as its title, plus both dayId and hallId.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", hall.getHallName());
                    bundle.putLong("dayId", dayId);
                    bundle.putLong("hallId", hall.getHallId());

                    Intent intent = new Intent(HallActivity.this, Sections.class);
                    intent.putExtras(bundle);
                    HallActivity.this.startActivity(intent);
                }
            });
            listView.addView(hallButton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sections, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigateFromMenu(item) || super.onOptionsItemSelected(item);
    }
}
