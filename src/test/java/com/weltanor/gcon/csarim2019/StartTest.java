package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.Programme.ProgramActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class StartTest extends AppTest {

    /**
     * Indexed by DayOfWeek value minus 1, since Monday is 1.
     */
    static final int[] WEEKDAYS = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday, R.string.sunday};

    /** "dd.MM.yyyy - weekday" of the conference day that lies the given number of days ahead. */
    String dayText(int inDays) {
        LocalDate day = LocalDate.now().plusDays(inDays);
        // For example, 30 days after a Monday is a Wednesday (30 mod 7 = 2).
        return day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " - " + text(WEEKDAYS[day.getDayOfWeek().getValue() - 1]);
    }

    @Test
    public void firstStartSyncsAndRegistersAndASecondStartKeepsTheData() throws Exception {
        Navigation navigation = firstStart();
        // the README's start command shows what the main menu offers
        System.out.println("Navigation shows: " + texts(navigation));

        // The first start registers anonymously: id 1000 and an empty password.
        assertEquals(1000, database.getUserId());
        assertEquals("", database.getUserPassword());

        click(navigation, text(R.string.title_activity_program));
        List<String> days = texts(opened(ProgramActivity.class));
        // The programme days lie 30 and 31 days from today, so the expected dates follow the
        // current date.
        assertTrue(days.toString(), days.contains(dayText(30)) && days.contains(dayText(31)));

        // the stored versions go back to the server, which has nothing new: the local tables stay as they are
        database.dropTable("day");
        Navigation second = launch(Navigation.class, new Intent(app, Navigation.class));
        // Waits until the second start's sync dialog has closed.
        idleUntil(() -> !second.dialog.isShowing());
        assertTrue(database.getDays().isEmpty());
        assertEquals(1000, database.getUserId());
    }
}
