/*
 * Screen that collects a search term and four category toggles (programme, posters, participants,
 * institutions), then opens SearchResult with them as Intent extras. Each toggle keeps its state
 * only as the text of its check TextView, drawn in the symbol font: "e" means selected, anything
 * else not selected. The click listeners in onCreate flip that text, and searchIt reads it back
 * when either the search button or the keyboard's search action fires. The options menu can close
 * the screen, jump to Navigation, or reopen a fresh search screen.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.R;

public class search extends UpdateActivity {

    /**
     * These check views are the only store of toggle state; searchIt decides selection by
     * comparing their text with "e", so the text set here and in the listeners must stay in step.
     */
    TextView programmeBtnCheck, programmeText, postersBtnCheck, participantsBtnCheck, institutionsBtnCheck;
    LinearLayout buttonProgram, buttonParticipant, buttonInstitution, buttonPoster, buttonSearch;
    EditText whatSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        // The title is built from a string resource and spans its whole length, from 0 to
        // SS.length(), with fontText, so the action bar title uses the same font as the rest of
        // the screen.
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_search));
        SS.setSpan(new CustomTypefaceSpan("", fontText), 0, SS.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        setTitle(SS);


        TextView searchTitle = (TextView) findViewById(R.id.searchTitle);
        TextView searchInTitle = (TextView) findViewById(R.id.searchInTitle);
        programmeBtnCheck = (TextView) findViewById(R.id.programButtonCheck);
        programmeText = (TextView) findViewById(R.id.programButtonText);
        postersBtnCheck = (TextView) findViewById(R.id.posterButtonCheck);
        TextView posterText = (TextView) findViewById(R.id.posterButtonText);
        participantsBtnCheck = (TextView) findViewById(R.id.participantButtonCheck);
        TextView participantText = (TextView) findViewById(R.id.participantButtonText);
        institutionsBtnCheck = (TextView) findViewById(R.id.institutionButtonCheck);
        TextView instituText = (TextView) findViewById(R.id.actionButton);
        TextView searchBtnText = (TextView) findViewById(R.id.buttonSearchText);
        buttonSearch = (LinearLayout) findViewById(R.id.buttonSearch);
        buttonProgram = (LinearLayout) findViewById(R.id.programBtn);
        buttonPoster = (LinearLayout) findViewById(R.id.posterBtn);
        buttonParticipant = (LinearLayout) findViewById(R.id.participantBtn);
        buttonInstitution = (LinearLayout) findViewById(R.id.institutionBtn);
        whatSearch = (EditText) findViewById(R.id.whatSearch);
        TextView searchIcon = (TextView) findViewById(R.id.searchIcon);

        // Only IME_ACTION_SEARCH runs the search and returns true, which consumes the action; any
        // other editor action returns false and keeps its default handling.
        whatSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchIt();
                    return true;
                }
                return false;
            }
        });


        searchInTitle.setTypeface(fontText, Typeface.BOLD);
        searchTitle.setTypeface(fontText, Typeface.BOLD);
        programmeBtnCheck.setTypeface(fontSymbol);
        programmeText.setTypeface(fontText);
        posterText.setTypeface(fontText);
        participantText.setTypeface(fontText);
        instituText.setTypeface(fontText);
        searchBtnText.setTypeface(fontText);

        postersBtnCheck.setTypeface(fontSymbol);
        participantsBtnCheck.setTypeface(fontSymbol);
        institutionsBtnCheck.setTypeface(fontSymbol);

        whatSearch.setTypeface(fontText);
        searchIcon.setTypeface(fontSymbol);

        // Padding values are raw pixels, not dp, so the text inset will look different on screens
        // of different density.
        whatSearch.setPadding(20, 0, 0, 5);

        // Each of the four toggle listeners works the same way: text "f" becomes "e" with the
        // checked colour, and any other text, including a layout default that is neither letter,
        // becomes "f" with the unchecked colour. The first tap on a view showing some other text
        // therefore leaves it unselected.
        buttonProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (programmeBtnCheck.getText().equals("f")) {
                    programmeBtnCheck.setText("e");
                    programmeBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    programmeBtnCheck.setText("f");
                    programmeBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });

        buttonPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postersBtnCheck.getText().equals("f")) {
                    postersBtnCheck.setText("e");
                    postersBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    postersBtnCheck.setText("f");
                    postersBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }

            }
        });
        buttonParticipant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (participantsBtnCheck.getText().equals("f")) {
                    participantsBtnCheck.setText("e");
                    participantsBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    participantsBtnCheck.setText("f");
                    participantsBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }

            }
        });

        buttonInstitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (institutionsBtnCheck.getText().equals("f")) {
                    institutionsBtnCheck.setText("e");
                    institutionsBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    institutionsBtnCheck.setText("f");
                    institutionsBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });

        // The button and the keyboard search action share searchIt, so validation and the extras
        // passed on are identical for both paths.
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        searchIt();
            }
        });


    }
    /**
     * Validates the typed text, turns the four toggle texts into booleans, and starts SearchResult
     * with all five values in one Bundle.
     */
    private void searchIt(){

        String searchThis = whatSearch.getText().toString();

        // Fewer than two characters is rejected with a toast and nothing is started; for example
        // "a" is refused while "ab" goes through. Spaces count toward the length, so two spaces
        // also pass.
        if (searchThis.length() < 2) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_empty_input), Toast.LENGTH_SHORT).show();

        } else {
            Boolean institution = false;
            Boolean posters = false;
            Boolean participant = false;
            Boolean programme = false;

            // Only the exact text "e" counts as selected, so a toggle never tapped keeps whatever
            // text the layout gives it and is read as selected only if that text is "e".
            if(institutionsBtnCheck.getText().equals("e")){
                institution = true;
            }
            if(postersBtnCheck.getText().equals("e")){
                posters = true;
            }
            if(participantsBtnCheck.getText().equals("e")){
                participant = true;
            }
            if(programmeBtnCheck.getText().equals("e")){
                programme = true;
            }

            Intent intent = new Intent(this, SearchResult.class);
            Bundle params = new Bundle();
            // These key strings are the contract with the activity that reads the extras; renaming
            // one here without matching it there loses that value.
            params.putBoolean("institution",institution);
            params.putBoolean("posters",posters);
            params.putBoolean("participant",participant);
            params.putBoolean("programme",programme);
            params.putString("whatSearch",searchThis);
            intent.putExtras(params);

            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.goBack) {
            finish();
            return true;
        }
        // CLEAR_TOP brings Navigation forward and drops activities above it in the back stack, and
        // finish() also removes this screen.
        if(id == R.id.showMenu){
            Intent i = new Intent(this, Navigation.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        // Reopening this same activity with CLEAR_TOP and then finishing the current one yields a
        // new instance, so the typed text and toggle states start over from the layout.
        if(id == R.id.search){
            Intent i = new Intent(this, search.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
