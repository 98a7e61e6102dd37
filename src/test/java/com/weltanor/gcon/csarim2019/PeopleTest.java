/*
 * Follows the speakers list to a participant's detail and from there to an institution, a
 * presentation, a session and a poster. It also checks an institution's details, members and
 * downloaded logo, reading the stored row straight from the app's database.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Poster.PosterDetail;
import com.weltanor.gcon.csarim2019.Activities.Programme.Institution;
import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.PresentationsActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.SessionInfo;
import com.weltanor.gcon.csarim2019.Activities.Speakers;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PeopleTest extends AppTest {

    /**
     * Text of one TextView by id, used to check the title of the screen a click opened.
     */
    static String shown(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void speakersListTheActiveParticipantsWhoseDetailLeadsToTheirWork() throws Exception {
        click(firstStart(), text(R.string.title_activity_speakers));
        Speakers speakers = opened(Speakers.class);
        // The list shows the surname first, while the detail screen shows the given name first.
        List<String> names = texts(speakers);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Nováková Alena", "Berger Martin", "Rossi Sofia", "Whitfield James", "Tanaka Keiko")));
        // Two participants of the data stay out of the list.
        assertFalse(names.contains("de Vries Pieter") || names.contains("Schmidt Laura"));

        click(speakers, "Nováková Alena");
        ParticipantActivity alena = opened(ParticipantActivity.class);
        List<String> shown = texts(alena);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alena Nováková", "Professor", "Charles University", "Czech Republic",
                "Works on acoustic sensing.", "Keynote: Sensors That Listen", "Compressed Sensing Revisited", "Medical Imaging",
                "Flexible Strain Gauges on Paper")));
        // her networking is on, this anonymous user's is off
        assertFalse(shown.contains(text(R.string.send_message)));

        // Searched only under the institution list, so the first view with this text is the
        // institution row.
        click(alena.findViewById(R.id.institutionList), "Charles University");
        assertEquals("Charles University", shown(opened(Institution.class), R.id.instutiontName));
        // Each linked item opens the detail screen of its own kind.
        click(alena, "Compressed Sensing Revisited");
        assertEquals("Compressed Sensing Revisited", shown(opened(PresentationsActivity.class), R.id.presentationName));
        click(alena, "Medical Imaging");
        assertEquals("Medical Imaging", shown(opened(SessionInfo.class), R.id.sessionName));
        click(alena, "Flexible Strain Gauges on Paper");
        assertEquals("Flexible Strain Gauges on Paper", shown(opened(PosterDetail.class), R.id.posterName));
    }

    @Test
    public void anInstitutionShowsItsDetailsMembersAndLogo() throws Exception {
        click(firstStart(), text(R.string.title_activity_speakers));
        click(opened(Speakers.class), "Rossi Sofia");
        click(opened(ParticipantActivity.class), "Institute of Imaging Science");
        Institution institution = opened(Institution.class);
        assertTrue(texts(institution).containsAll(Arrays.asList("Institute of Imaging Science", "Italy", "https://iis.example",
                "Sofia Rossi", "Keiko Tanaka")));
        // The info text reaches a WebView as HTML, so it is read from the data last loaded into
        // it.
        assertTrue(ProgrammeTest.html(institution.findViewById(R.id.abstractText)).contains("Detectors, optics and reconstruction."));
        // Opens the app's database file read-only; try-with-resources closes cursor and database
        // even when an assertion fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("tri").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT webpage, info FROM institution WHERE id = 2", null)) {
            row.moveToFirst();
            assertEquals("https://iis.example", row.getString(0));
            // The info is stored with its HTML markup, which the screen renders.
            assertEquals("<p>Detectors, optics and reconstruction.</p>", row.getString(1));
        }

        ImageView logo = institution.findViewById(R.id.logo);
        // The logo arrives asynchronously, so the test waits for the drawable before checking the
        // decoded bitmap's 32-pixel width.
        idleUntil(() -> logo.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // A member listed on the institution leads back to a participant screen.
        click(institution, "Keiko Tanaka");
        assertEquals("Keiko Tanaka", shown(opened(ParticipantActivity.class), R.id.participantName));
    }
}
