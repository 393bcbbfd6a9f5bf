/*
 * Two Robolectric tests of the launcher activity. With the stub server up, the list must show the
 * title that stubs/cdn/categories.js maps each category key to, in the file's order, under the
 * fixed main title; with no server, the empty view must report a network error. The expected list
 * is built from the same stub file, so editing that file moves the expectation with it.
 */
package com.zalvonex.collection;

import static com.zalvonex.CdnServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvonex.CdnServer;
import com.zalvonex.bible.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch job, and the app's start: serves stubs/cdn, launches the launcher activity and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchListsTheCategoriesByTitle() throws Exception {
        CdnServer cdn = new CdnServer(CdnServer.PORT);
        try {
            CollectionConfigActivity main = Robolectric.setupActivity(CollectionConfigActivity.class);
            // Categories load asynchronously; waitFor pumps the main looper until the adapter is
            // set and returns it.
            ListAdapter list = waitFor(() -> main.categoryList.getAdapter());
            String title = ((TextView) main.findViewById(R.id.main_title)).getText().toString();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++)
                shown.add((String) list.getItem(i));
            System.out.println("Main screen: " + title + "\nCategories: " + shown);

            // categories.js holds a "categories" array of keys and a "titles" object mapping each
            // key to its shown text.
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cdn/categories.js")), "UTF-8"));
            JSONArray categories = data.getJSONArray("categories");
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++)
                expected.add(data.getJSONObject("titles").getString(categories.getString(i)));
            // Keeps the comparison meaningful by requiring at least three categories in the stub.
            assertTrue(categories.length() >= 3);
            assertEquals(expected, shown);
            assertEquals("Bible Quotes", title);
        } finally {
            // Stopping in finally frees the fixed port even when an assertion fails, so later
            // tests can bind it.
            cdn.stop();
        }
    }

    @Test
    public void withTheCdnDownTheMainScreenSaysSo() throws Exception {
        // No CdnServer is started, so nothing listens on the configured port and the app's request
        // fails.
        CollectionConfigActivity main = Robolectric.setupActivity(CollectionConfigActivity.class);
        waitFor(() -> main.emptyView.getText().toString().startsWith("A network error occured."));
    }
}
