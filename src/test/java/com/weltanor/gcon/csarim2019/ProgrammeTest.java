/*
 * Exercises the programme screens against data dated 30 and 31 days ahead: days, halls, sessions
 * and presentations, the personal programme with its reminder alarm and notification, ratings, and
 * the timeline's layout. Helpers build the date and day labels the screens show from today's date,
 * and read the HTML a WebView was given. A last test serves data whose session start the timeline
 * cannot read, and checks that its progress dialog still closes.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.Activities.Programme.HallActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.PresentationsActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.ProgramActivity;
import com.weltanor.gcon.csarim2019.Activities.Programme.Sections;
import com.weltanor.gcon.csarim2019.Activities.Programme.SessionInfo;
import com.weltanor.gcon.csarim2019.Activities.Timeline;
import com.weltanor.gcon.csarim2019.Library.NotificationPublisher;
import com.weltanor.gcon.csarim2019.backend.ConferenceBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProgrammeTest extends AppTest {

    /** "dd.MM.yyyy" of the day that lies the given number of days ahead. */
    static String date(int inDays) {
        // Today plus the offset, so the expected labels match data placed that many days ahead; an
        // offset of 0 gives today's date as two-digit day, two-digit month and four-digit year.
        return LocalDate.now().plusDays(inDays).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** The day's button in the programme: "dd.MM.yyyy - weekday". */
    String day(int inDays) {
        // getValue runs from 1 for Monday to 7 for Sunday, so StartTest.WEEKDAYS is indexed with
        // Monday at 0; a Wednesday gives 3 and index 2.
        return date(inDays) + " - " + text(StartTest.WEEKDAYS[LocalDate.now().plusDays(inDays).getDayOfWeek().getValue() - 1]);
    }

    static String html(WebView view) {
        // Robolectric records the data last passed to loadDataWithBaseURL, which is the HTML the
        // screen built.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void daysLeadThroughHallsOrStraightToSessionsAndOnToASession() throws Exception {
        click(firstStart(), text(R.string.title_activity_program));
        ProgramActivity programme = opened(ProgramActivity.class);
        assertTrue(texts(programme).containsAll(Arrays.asList(day(30), day(31))));

        // The first day has two halls, so it leads to a hall list first.
        click(programme, day(30));
        HallActivity halls = opened(HallActivity.class);
        assertTrue(texts(halls).containsAll(Arrays.asList("Hall A", "Hall B")));
        click(halls, "Hall A");
        Sections hallA = opened(Sections.class);
        assertTrue(texts(hallA).containsAll(Arrays.asList("Opening: Sensors and Systems", "09:00 - 10:30 ", "Coffee Break", "Medical Imaging")));
        TextView coffee = (TextView) find(hallA.getWindow().getDecorView(), "Coffee Break");
        // The break's row, two levels above its text, is disabled, and its text uses the BreakText
        // colour.
        assertFalse(((View) coffee.getParent().getParent()).isEnabled());
        assertEquals(hallA.getColor(R.color.BreakText), coffee.getCurrentTextColor());

        // The second day has only the Auditorium, so its Sections screen opens directly, titled
        // with the hall.
        click(programme, day(31));
        Sections auditorium = opened(Sections.class);
        assertEquals("Auditorium", auditorium.getTitle().toString());
        click(auditorium, "Signal Processing Forum");
        SessionInfo session = opened(SessionInfo.class);
        // Date and time range are joined by two spaces, and shown times end with a space.
        assertTrue(texts(session).containsAll(Arrays.asList(date(31) + "  10:00 - 12:00 ", "Auditorium", "Martin Berger",
                "Adaptive Filters in Practice", text(R.string.speakers) + " Martin Berger ", "Compressed Sensing Revisited")));
        assertTrue(html(session.findViewById(R.id.abstractText)).contains("Filters, sparsity and everything in between."));

        // a session's time range as stored, and one connection per handler however many queries it runs
        assertEquals("09:00 - 10:30", database.getSectionTime(1L));
        // Taken before the queries; a query that opened a new connection and left it open would
        // raise the count taken after them.
        int open = openDatabases();
        database.getDays();
        database.getSectionTime(5L);
        assertTrue(openDatabases() <= open);
    }

    static int openDatabases() throws Exception {
        // Reads the static map sActiveDatabases of SQLiteDatabase by reflection; its size is the
        // number of databases currently open.
        Field active = SQLiteDatabase.class.getDeclaredField("sActiveDatabases");
        active.setAccessible(true);
        return ((Map<?, ?>) active.get(null)).size();
    }

    @Test
    public void aPresentationGoesIntoMyProgrammeWithAReminderAndIsRated() throws Exception {
        click(firstStart(), text(R.string.title_activity_program));
        click(opened(ProgramActivity.class), day(30));
        click(opened(HallActivity.class), "Hall A");
        click(opened(Sections.class), "Opening: Sensors and Systems");
        click(opened(SessionInfo.class), "Keynote: Sensors That Listen");
        PresentationsActivity presentation = opened(PresentationsActivity.class);
        List<String> shown = texts(presentation);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("09:00 - 09:40 ", "Alena Nováková", "Martin Berger",
                "Opening: Sensors and Systems", date(30) + "  09:00 - 10:30  Hall A ")));
        // The speakers come before the authors heading.
        assertTrue(shown.indexOf("Alena Nováková") < shown.indexOf(text(R.string.heading_authors)));
        assertTrue(html(presentation.findViewById(R.id.abstractText)).contains("How acoustic sensing changed the field."));

        // One click adds presentation 101 to the personal programme and schedules a reminder aimed
        // at NotificationPublisher.
        click(presentation, R.id.personalButton);
        assertTrue(database.checkIfPresenationInPersonal(101L));
        assertEquals(text(R.string.toast_personal_added), toast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The expected trigger on the elapsed-realtime clock is now plus the time until 09:00
        // thirty days ahead, minus 10 minutes; a start 2 hours away would give elapsedRealtime
        // plus 110 minutes. The 20-second tolerance absorbs the time between scheduling and this
        // check.
        long start = LocalDate.now().plusDays(30).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long expected = SystemClock.elapsedRealtime() + start - System.currentTimeMillis() - 10 * 60000;
        assertTrue(alarm.triggerAtTime + " vs " + expected, Math.abs(alarm.triggerAtTime - expected) < 20000);

        // Firing the alarm's PendingIntent and idling runs NotificationPublisher, which posts the
        // reminder with the presentation's name as its text.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(text(R.string.presenation_reminder), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Keynote: Sensors That Listen", reminder.extras.getString(Notification.EXTRA_TEXT));

        // A second click removes it and cancels the alarm.
        click(presentation, R.id.personalButton);
        assertFalse(database.checkIfPresenationInPersonal(101L));
        assertEquals(text(R.string.toast_personal_removed), toast());
        assertNull(alarms.getNextScheduledAlarm());

        click(presentation, R.id.rateButton);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Sending with no stars chosen only shows a toast and leaves the dialog open, so its
        // button is used again.
        click(rating.findViewById(R.id.sendButton));
        assertEquals(text(R.string.toast_choose_rating), toast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        click(rating.findViewById(R.id.sendButton));
        idleUntil(() -> "4.0".equals(backend.rating("presentation", 101, "1000")));
        idleUntil(() -> text(R.string.toast_rating_sent).equals(toast()));
    }

    @Test
    public void theTimelineShowsADayPerButtonAndAHallPerRow() throws Exception {
        click(firstStart(), text(R.string.title_activity_timeline));
        Timeline timeline = opened(Timeline.class);
        ViewGroup days = timeline.findViewById(R.id.daySwitcher);
        // Day buttons show only the first six characters of the date, the day and month with their
        // dots.
        assertEquals(Arrays.asList(date(30).substring(0, 6), date(31).substring(0, 6)), texts(days));
        assertEquals(Arrays.asList("Hall A", "Hall B"), texts(timeline.findViewById(R.id.hallScroll)));

        ViewGroup rows = timeline.findViewById(R.id.sectionScroll);
        ViewGroup hallA = (ViewGroup) rows.getChildAt(0);
        // Each hall is a row of blocks, in time order, each reading time range, newline, session
        // name.
        assertEquals(Arrays.asList("09:00 - 10:30\nOpening: Sensors and Systems", "10:30 - 11:00\nCoffee Break",
                "11:00 - 12:30\nMedical Imaging"), texts(hallA));
        assertEquals(Arrays.asList("09:30 - 11:00\nRobotics Workshop"), texts(rows.getChildAt(1)));
        TextView opening = (TextView) hallA.getChildAt(0);
        TextView coffee = (TextView) hallA.getChildAt(1);
        // Session and break blocks get different background colours, read as the last colour set
        // on each GradientDrawable; session text is white.
        assertEquals(Color.parseColor("#1E3A5F"), shadowOf((GradientDrawable) opening.getBackground()).getLastSetColor());
        assertEquals(Color.parseColor("#9E9E9E"), shadowOf((GradientDrawable) coffee.getBackground()).getLastSetColor());
        assertEquals(Color.WHITE, opening.getCurrentTextColor());
        // Block widths follow duration: the opening runs 90 minutes and the break 30, so the
        // opening is three times as wide.
        assertEquals(3 * coffee.getLayoutParams().width, opening.getLayoutParams().width);

        // A break block starts nothing.
        click(coffee);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(opening);
        assertEquals("Opening: Sensors and Systems", ((TextView) opened(SessionInfo.class).findViewById(R.id.sessionName)).getText().toString());

        // Switching to the second day rebuilds both the hall column and the rows, now one hall
        // with one block.
        click(days.getChildAt(1));
        assertEquals(Arrays.asList("Auditorium"), texts(timeline.findViewById(R.id.hallScroll)));
        assertEquals(Arrays.asList("10:00 - 12:00\nSignal Processing Forum"), texts(rows));
    }

    @Test
    public void aSessionTimeTheTimelineCannotReadStillClosesItsProgress() throws Exception {
        // Stopped first so the new backend can take the same port.
        backend.stop();
        File data = File.createTempFile("conference", ".json");
        data.deleteOnExit();
        // Every "09:00:00" start becomes "9:00", a form the timeline cannot read; the rest of the
        // data is unchanged.
        Files.writeString(data.toPath(), Files.readString(Paths.get("stubs/conference.json")).replace("\"09:00:00\"", "\"9:00\""));
        backend = new ConferenceBackend(data);
        backend.start(443);
        click(firstStart(), text(R.string.title_activity_timeline));
        Timeline timeline = opened(Timeline.class);
        // The dialog must close after the first load despite the unreadable time.
        idleUntil(() -> !timeline.dialog.isShowing());
        click(((ViewGroup) timeline.findViewById(R.id.daySwitcher)).getChildAt(0));
        // It stays closed after switching day, even though a session's time failed to parse.
        assertFalse(timeline.dialog.isShowing());
    }
}
