/*
 * Lists every poster topic the database returns as a tappable row, and opens PosterTopicInfo for
 * the chosen topic. Rows are built in onCreate from the shared day_hall_button layout. All rows
 * reuse one Intent whose "id_topic" extra is rewritten just before each launch. The options menu
 * only navigates back, to the navigation screen or to search.
 */
package com.weltanor.gcon.csarim2019.Activities.Poster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Poster_topic;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.List;

public class Posters extends UpdateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posters);
        // The symbol typeface draws the row icons, and the Ubuntu typeface draws the row text and
        // headings.
        final Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        //Nastaveni nadpisu do toolbaru
        SpannableStringBuilder spannableTitle = new SpannableStringBuilder(getResources().getString(R.string.title_activity_posters));
        spannableTitle.setSpan(new CustomTypefaceSpan("", font), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(spannableTitle);

        final TextView selectTextView = (TextView) findViewById(R.id.selectTextView);
        selectTextView.setTypeface(font, Typeface.BOLD);

        List<Poster_topic> list = null;
        try {
            // On SQLException, onCreate returns right away, so the screen shows only the title and
            // the heading with no rows.
            list =  database.getPosterSectionList();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        // One LayoutParams instance is applied to every row, each with full width and a 20-pixel
        // bottom margin.
        LinearLayout.LayoutParams posterLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        posterLp.setMargins(0, 0, 0, 20);

        //Priprava intentu na aktivitu celeho topicu
        final Intent intent = new Intent(this, PosterTopicInfo.class);
        LinearLayout layout = (LinearLayout) findViewById(R.id.posterList);
        // Rows are added in the order the database list returns. An empty list adds no rows.
        for(final Poster_topic i : list){
            View tmpView = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            tmpView.setLayoutParams(posterLp);
            TextView iconDay = (TextView)tmpView.findViewById(R.id.iconDay);
            TextView textDay = (TextView) tmpView.findViewById(R.id.textDay);

            iconDay.setTypeface(iconFont);
            textDay.setTypeface(font);

            // "i" is rendered in the symbol typeface, so it shows as an icon rather than a letter.
            iconDay.setText("i");
            textDay.setText(i.getName());
            tmpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putLong("id_topic", i.getId());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            layout.addView(tmpView);
        }

    }

    /**
     * Inflates the program menu, which supplies the goBack, showMenu and search items handled
     * below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_program, menu);
        return true;
    }

    /**
     * goBack finishes. showMenu and search start their screens with FLAG_ACTIVITY_CLEAR_TOP and
     * close this one. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            final Intent intent = new Intent(Posters.this, Navigation.class);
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
