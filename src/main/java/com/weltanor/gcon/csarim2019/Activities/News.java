/*
 * Shows organiser news fetched from a server each time the screen is created. onCreate sets the
 * font-styled title and calls download. download posts the database and action parameters, and its
 * response handler turns the JSON news array into NewsObj items. showNews then puts those items on
 * the RecyclerView. Both outcomes put exactly one list on screen and call opendialog(false) to
 * pair with the opendialog(true) made before the request. An empty or failed result becomes a
 * single placeholder item.
 */
package com.weltanor.gcon.csarim2019.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltanor.gcon.csarim2019.Library.CustomTypefaceSpan;
import com.weltanor.gcon.csarim2019.Library.Recycler.News.NewsAdapter;
import com.weltanor.gcon.csarim2019.Library.Settings;
import com.weltanor.gcon.csarim2019.Library.UpdateActivity;
import com.weltanor.gcon.csarim2019.Objects.NewsObj;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.gConHttpResponseHandler;
import com.weltanor.gcon.csarim2019.Security.gConParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * News of the organisers
 */
public class News extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(getResources().getString(R.string.title_activity_news));
        SS.setSpan(new CustomTypefaceSpan("", typeFace), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(SS);

        download();
    }

    /**
     * Each call ends in showNews, which sets a new adapter. Repeated calls therefore replace the
     * shown list rather than append to it.
     */
    public void download() {
        opendialog(true);
        gConParams params = new gConParams();
        params.put("database", Settings.DB);
        params.put("action", "getNews");

        client.post("https://api.conference-app.example/news.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                List<NewsObj> list = new ArrayList<>();
                try {
                    // Expects an object holding a news array whose items all have time, type and
                    // text strings. Bad JSON or a missing key throws JSONException, and items read
                    // before that point stay in the list.
                    JSONArray news = new JSONObject(response).getJSONArray("news");
                    for (int i = 0; i < news.length(); i++) {
                        JSONObject item = news.getJSONObject(i);
                        list.add(new NewsObj(item.getString("time"), item.getString("type"), item.getString("text")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Covers both an empty array and a parse failure on the first item. The list then
                // holds one NewsObj with blank time and type and the no-news text.
                if (list.isEmpty()) {
                    list.add(new NewsObj("", "", getResources().getString(R.string.no_news)));
                }
                showNews(list);
                opendialog(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                List<NewsObj> list = new ArrayList<>();
                // A network or HTTP failure shows one item with the network-error text, in the
                // same form as the no-news placeholder.
                list.add(new NewsObj("", "", getResources().getString(R.string.error_network)));
                showNews(list);
                opendialog(false);
            }
        });
    }

    /**
     * Sets the layout manager, animator and adapter on every call, so it works whether or not a
     * list was shown before.
     */
    private void showNews(List<NewsObj> list) {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(new NewsAdapter(list, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return navigateFromMenu(item) || super.onOptionsItemSelected(item);
    }
}
