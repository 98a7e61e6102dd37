/*
 * Lists the sessions of one conference day as a column of tappable rows, either for one hall or,
 * when Settings.ProgrammeWithoutHalls is set, for all halls together. onCreate reads the day id,
 * hall id and title from the launching intent's extras and queries the database for the matching
 * sessions. It then inflates one session_button row per session into the sessionList layout.
 * Tapping a row opens SessionInfo with that session's id, while rows of type "b" are recoloured
 * and disabled. The options menu offers going back, the navigation screen or search.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.search;
import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.Session_list;
import com.weltanor.gcon.csarim2019.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class Sections extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections);


        Typeface typefaceLogo = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        Typeface typefaceText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");
        Typeface typefaceItalic = Typeface.createFromAsset(getAssets(),"fonts/ubuntuitalic.ttf");
        // Fallback ids, used only when the activity is started without extras; the title likewise
        // falls back to "Program".
        Long dayId  = 5L,hallId = 5L;
        String title="Program";
        ArrayList<Session_list> list = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dayId = extras.getLong("dayId");
            // In hall-less mode the hall id is pinned to 0, since that branch of the query below
            // filters by day only and never reads it.
            hallId = Settings.ProgrammeWithoutHalls? 0L : extras.getLong("hallId");
            title = extras.getString("title");
        }

        //nastavenie fontu pre nadpis okna
        SpannableStringBuilder SS = new SpannableStringBuilder(title);
        // The span covers 0 to length, so the whole action bar title renders in the Ubuntu
        // typeface.
        SS.setSpan (new CustomTypefaceSpan("", typefaceText), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        //nastavenie fontu pre label
        TextView etf = (TextView)findViewById(R.id.selectTextView);
        etf.setTypeface(typefaceText, Typeface.BOLD);

        //['ziskanie sessionov z konkretnych hali v danom dni/bez hali v danom dni']
        try {
            // The flag picks the query overload: by day alone, or by day and hall.
            if(Settings.ProgrammeWithoutHalls) { //bez hall-ov v db
                list = database.getSessionListById(dayId);
            } else { //s ha-lmi v db
                 list = database.getSessionListById(dayId,hallId);
            }
            Log.e("Počet",String.valueOf(list.size()));
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error the screen keeps its label but gets no session rows, because the
            // row-building code below is skipped.
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, //width
                LinearLayout.LayoutParams.WRAP_CONTENT); //height
        // One params object is reused for every row, giving each row a 20-pixel bottom margin as
        // spacing.
        layoutParams.setMargins(0,0,0,20);

        // A single intent is shared by all rows; each click puts its own sessionId into it,
        // replacing the previous value, before starting SessionInfo.
        final Intent i = new Intent(this,SessionInfo.class);

        //nastavenie fontu
        TextView tv = (TextView)findViewById(R.id.selectTextView);
        tv.setTypeface(typefaceText,Typeface.BOLD);

        LinearLayout ll = findViewById(R.id.sessionList);
        for (final Session_list session : list) {
            // Inflated without a parent, so the params set on the next line decide the row's size
            // rather than the XML root's attributes.
            final View layout = LayoutInflater.from(this).inflate(R.layout.session_button,
                    null,
                    false);
            layout.setLayoutParams(layoutParams);
            final TextView iconTV = layout.findViewById(R.id.iconTV);
            final TextView textTV = layout.findViewById(R.id.textTV);
            final TextView timeTV = layout.findViewById(R.id.timeTV);
            iconTV.setTypeface(typefaceLogo);
            textTV.setTypeface(typefaceText);
            timeTV.setTypeface(typefaceItalic);
            // The icon view uses the symbol font, so this letter draws a glyph from that font
            // rather than plain text.
            iconTV.setText("i");
            iconTV.setPadding(2,2,2,2);
            textTV.setText(session.getName());

            // Without halls, sessions from different halls share one list, so the hall name is
            // appended after the time and a space; with halls the query already limits the list to
            // one hall.
            String time = Settings.ProgrammeWithoutHalls ? session.getTime() + " " + session.getHallName() : session.getTime();
            timeTV.setText(time + " ");

            // Zafarbenie a zneaktívnenie 'break' blokov
            if (session.getType().equals("b")){
                iconTV.setText("c");
                iconTV.setTextColor(getResources().getColor(R.color.BreakText));
                textTV.setTextColor(getResources().getColor(R.color.BreakText));
                timeTV.setTextColor(getResources().getColor(R.color.BreakText));
                layout.setBackgroundResource(R.drawable.radius_break);
                layout.setEnabled(false);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("sessionId",session.getId());
                    i.putExtras(bundle);
                    startActivity(i);
                }
            });
            ll.addView(layout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sections, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // goBack only closes this screen. The other two items start their target with
        // FLAG_ACTIVITY_CLEAR_TOP and then finish this activity, so it does not stay on the back
        // stack.
        if(id == R.id.goBack) {
            finish();
            return true;
        } else if (id == R.id.showMenu) {
            //založenie intentu
            final Intent intent = new Intent(this,Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish(); //zakončenie aktuálnej activty
            return true;
        } else if (id == R.id.search) {
            //založenie intentu
            final Intent intent = new Intent(this,search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish(); //zakončenie aktuálnej activty
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
