/*
 * Walks the posters from topic list to detail, checking the download intent and a rating that the
 * backend records. It also runs the search form three ways: a too-short query, a query matching
 * every kind with each result opening its screen, and a search with every kind unticked.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.weltanor.gcon.csarim2019.Activities.Poster.PosterDetail;
import com.weltanor.gcon.csarim2019.Activities.Poster.PosterTopicInfo;
import com.weltanor.gcon.csarim2019.Activities.Poster.Posters;
import com.weltanor.gcon.csarim2019.Activities.Programme.Institution;
import com.weltanor.gcon.csarim2019.Activities.Programme.ParticipantActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.PresentationsActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.SessionInfo;
import com.weltanor.gcon.csarim2019.Activities.SearchResult;
import com.weltanor.gcon.csarim2019.Activities.search;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class PostersSearchTest extends AppTest {

    @Test
    public void postersLeadFromTopicsToTheDetailWithDownloadAndRating() throws Exception {
        click(firstStart(), text(R.string.title_activity_posters));
        Posters posters = opened(Posters.class);
        assertTrue(texts(posters).containsAll(Arrays.asList("Sensors and Devices", "Algorithms")));
        click(posters, "Sensors and Devices");
        PosterTopicInfo topic = opened(PosterTopicInfo.class);
        // The topic screen lists its posters, each followed by an Authors line; a poster of the
        // other topic is absent.
        List<String> listed = texts(topic);
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Sensors and Devices", "Flexible Strain Gauges on Paper",
                "Authors: Alena Nováková, Pieter de Vries", "Thermal Imaging for Crop Monitoring", "Authors: Laura Schmidt")));
        assertFalse(listed.contains("Graph Methods for Sensor Networks"));

        click(topic, "Thermal Imaging for Crop Monitoring");
        // A poster without a file hides the download button as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, opened(PosterDetail.class).findViewById(R.id.downloadButton).getVisibility());

        click(topic, "Flexible Strain Gauges on Paper");
        PosterDetail poster = opened(PosterDetail.class);
        assertTrue(texts(poster).containsAll(Arrays.asList("Flexible Strain Gauges on Paper", "Sensors and Devices", "Alena Nováková", "Pieter de Vries")));
        // The abstract keeps its HTML markup in the WebView's loaded data.
        assertTrue(ProgrammeTest.html(poster.findViewById(R.id.abstractText)).contains("Printed gauges for <b>cheap</b> monitoring."));
        click(poster, R.id.downloadButton);
        // The download leaves the app as a view intent carrying the archive's URL, checked here
        // without launching it.
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://admin.conference-app.example/data/csarim2019/data_pos/export/poster_201_strain.zip", download.getDataString());

        click(poster, R.id.rateButton);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        // Sending after choosing 3 stars makes the backend store "3.0" for poster 201 under the
        // key 1000; the confirmation toast follows.
        click(rating.findViewById(R.id.sendButton));
        idleUntil(() -> "3.0".equals(backend.rating("poster", 201, "1000")));
        idleUntil(() -> text(R.string.toast_rating_sent).equals(toast()));
    }

    @Test
    public void searchListsEachKindOfMatchWhenTickedAndOpensIt() throws Exception {
        click(firstStart(), text(R.string.title_activity_search));
        search form = opened(search.class);
        EditText field = form.findViewById(R.id.whatSearch);
        // A one-letter query is refused with a toast and starts no activity.
        field.setText("I");
        click(form, R.id.buttonSearch);
        assertEquals(text(R.string.toast_empty_input), toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        field.setText("Imaging");
        click(form, R.id.buttonSearch);
        SearchResult result = opened(SearchResult.class);
        List<String> found = texts(result.findViewById(R.id.recyclerView));
        // Drops the lone "i" texts that result rows carry beside their titles, leaving headings
        // and entries.
        found.removeIf("i"::equals);
        // Results come grouped under one heading per kind, in the order programme, participants,
        // institutions, posters. The session line is date, time range and hall joined by two
        // spaces, and presentations and posters are followed by their author.
        assertEquals(Arrays.asList(text(R.string.search_programme), "Medical Imaging", ProgrammeTest.date(30) + "  11:00 - 12:30  Hall A",
                "Photon Counting Imaging Detectors", "Sofia Rossi", text(R.string.search_participants), "Rossi Sofia",
                text(R.string.search_institutions), "Institute of Imaging Science", text(R.string.search_posters),
                "Thermal Imaging for Crop Monitoring", "Laura Schmidt"), found);

        click(result, "Medical Imaging");
        assertEquals("Medical Imaging", PeopleTest.shown(opened(SessionInfo.class), R.id.sessionName));
        click(result, "Photon Counting Imaging Detectors");
        assertEquals("Photon Counting Imaging Detectors", PeopleTest.shown(opened(PresentationsActivity.class), R.id.presentationName));
        // The result shows the surname first; the participant screen shows the given name first.
        click(result, "Rossi Sofia");
        assertEquals("Sofia Rossi", PeopleTest.shown(opened(ParticipantActivity.class), R.id.participantName));
        click(result, "Institute of Imaging Science");
        assertEquals("Institute of Imaging Science", PeopleTest.shown(opened(Institution.class), R.id.instutiontName));
        click(result, "Thermal Imaging for Crop Monitoring");
        assertEquals("Thermal Imaging for Crop Monitoring", PeopleTest.shown(opened(PosterDetail.class), R.id.posterName));

        // The four kind buttons start ticked, so one click each unticks all of them, and a search
        // with no kind selected shows only the empty-search row.
        for (int kind : new int[]{R.id.programBtn, R.id.participantBtn, R.id.institutionBtn, R.id.posterBtn}) {
            click(form, kind);
        }
        click(form, R.id.buttonSearch);
        assertEquals(Arrays.asList(text(R.string.empty_search)), texts(opened(SearchResult.class).findViewById(R.id.recyclerView)));
    }
}
