/*
 * Checks the news list: each item's time and icon colour, then, on reopening, the empty row after
 * the backend drops its news and the network-error row after the backend stops.
 */
package com.weltanor.gcon.csarim2019;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.weltanor.gcon.csarim2019.Activities.Navigation;
import com.weltanor.gcon.csarim2019.Activities.News;

import org.junit.Test;

import java.util.List;

public class NewsTest extends AppTest {

    /** The colour of the icon beside the news text. */
    static int colour(News news, String text) {
        // The row is two levels above the text view; the GradientDrawable of its icon gives the
        // colour.
        View row = (View) find(news.getWindow().getDecorView(), text).getParent().getParent();
        return ((GradientDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getColor().getDefaultColor();
    }

    News open(Navigation navigation) throws Exception {
        click(navigation, text(R.string.title_activity_news));
        News news = opened(News.class);
        // The loading dialog closes once the news request succeeds or fails, so the rows are
        // final.
        idleUntil(() -> !news.dialog.isShowing());
        return news;
    }

    @Test
    public void newsShowEachItemOrTheEmptyOrTheNetworkRow() throws Exception {
        Navigation navigation = firstStart();
        News news = open(navigation);
        List<String> rows = texts(news);
        // The text just before an item is its time stamp.
        assertEquals(rows.toString(), "2019-06-10 10:15", rows.get(rows.indexOf("Hall B workshop starts 15 minutes late.") - 1));
        assertEquals(List.of(0xFF1E88E5, 0xFFFB8C00, 0xFFE53935), List.of(
                colour(news, "Registration desk opens at 8:00 in the foyer."),
                colour(news, "Hall B workshop starts 15 minutes late."),
                colour(news, "Lunch moved to the terrace restaurant.")));

        backend.clearNews();
        // Each call opens a fresh News screen, whose first text is the empty-list row.
        assertEquals(text(R.string.no_news), texts(open(navigation)).get(0));

        backend.stop();
        assertEquals(text(R.string.error_network), texts(open(navigation)).get(0));
    }
}
