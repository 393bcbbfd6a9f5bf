/*
 * Robolectric tests that drive the launcher and the gallery it opens, each against a fresh
 * CdnServer. Helpers stand in for the system's activity stack: launch builds the main screen and
 * waits for its list, next builds the activity main last asked to start and pauses main, back
 * finishes the screen in front and resumes main, and loaded waits until a page's thumbnails
 * arrive. mc, main and gc are reassigned by these helpers, so each holds the most recent
 * controller or activity. Gestures are sent as real MotionEvent sequences so they pass through the
 * views' own touch handling.
 */
package com.zalvonex.collection;

import static com.zalvonex.CdnServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zalvonex.CdnServer;
import com.zalvonex.bible.R;
import com.zalvonex.main.BonusAppsActivity;
import com.zalvonex.main.QuotesScheduleActivity;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Browse by, the gallery, the image popup, favourites and Back, each driven from the launcher on
 * the stub CDN.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    CdnServer cdn;
    ActivityController<CollectionConfigActivity> mc;
    CollectionConfigActivity main;
    ActivityController<CollectionGalleryActivity> gc;

    @Before
    public void serve() throws Exception {
        cdn = new CdnServer(CdnServer.PORT);
    }

    @After
    public void stop() {
        cdn.stop();
    }

    /** Launches the app, with the given remote config if not null, and waits for the list. */
    void launch(String config) throws Exception {
        // The given JSON replaces the whole served config file, not single keys; null keeps
        // serving the stub file.
        if (config != null)
            cdn.overrides.put("/bible-android.js", config);
        // setup runs create, start and resume; the controller is kept so next and back can pause
        // and resume this screen.
        mc = Robolectric.buildActivity(CollectionConfigActivity.class).setup();
        main = mc.get();
        waitFor(() -> main.categoryList.getAdapter());
    }

    List<String> shown() {
        ListAdapter list = main.categoryList.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            items.add((String) list.getItem(i));
        return items;
    }

    /** Starts the screen that main asked for, pausing main as the system does. */
    <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Robolectric only records the intent main started, so the test builds the new activity
        // itself from that same intent and its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Main is paused before the new screen is built, the order the system uses when one screen
        // opens over another.
        mc.pause();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Back on a screen in front of main: it closes and main resumes. */
    void back(ActivityController<? extends Activity> c) {
        // The activity's own Back handling must finish it; if a popup or dialog took the Back
        // instead, the assertion below fails.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause();
        mc.resume();
    }

    /** Taps the list row and opens the gallery it starts. */
    CollectionGalleryActivity tap(int row) throws Exception {
        // With a null view, performItemClick goes straight to the list's item click listener with
        // that position and id.
        main.categoryList.performItemClick(null, row, row);
        return loaded(next(CollectionGalleryActivity.class));
    }

    /** Waits for the page's thumbnails (48 px wide; the blank is not). */
    CollectionGalleryActivity loaded(ActivityController<CollectionGalleryActivity> c) throws Exception {
        gc = c;
        CollectionGalleryActivity g = c.get();
        // waitFor returns once the thumbnailViews array is non-null, i.e. the gallery has built
        // its grid.
        waitFor(() -> g.thumbnailViews);
        // At most four thumbnails are checked, one page of the 2x2 grid; a category with fewer
        // images checks only those.
        for (int i = 0; i < Math.min(4, g.images.length()); i++) {
            ImageView v = g.thumbnailViews[i];
            // The stub thumbnails are 48 px wide, so width 48 marks a loaded image; width gives 0
            // for any drawable that is not a bitmap.
            waitFor(() -> width(v) == 48);
        }
        return g;
    }

    static int width(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    static String header(CollectionGalleryActivity g) {
        return g.headerText.getText().toString();
    }

    /** A fling from right to left (dx < 0: next) or left to right, through the view's touch path. */
    static void fling(Object target, float dx) {
        long t = SystemClock.uptimeMillis();
        // Starting at x 300 for a leftward fling and 100 for a rightward one keeps the path inside
        // 100 to 300: with dx -200 the events go 300, 200, 100.
        float x = dx < 0 ? 300 : 100;
        send(target, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        // Covering 200 px in 20 ms is 10000 px per second, fast enough to read as a fling rather
        // than a slow drag.
        send(target, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
        send(target, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 200, 0));
    }

    static void send(Object target, MotionEvent e) {
        // An activity passes the event to its window and then its own onTouchEvent; a view passes
        // it to its touch listener and children.
        if (target instanceof Activity)
            ((Activity) target).dispatchTouchEvent(e);
        else
            ((View) target).dispatchTouchEvent(e);
    }

    @Test
    public void browseByFillsTheListWithTheChosenTitles() throws Exception {
        launch(null);
        View browse = main.findViewById(R.id.browse_buttons);
        // The browse row opens and the list hides while it shows; both the text and icon browse
        // buttons toggle it, as used below.
        main.findViewById(R.id.t_action_browse).performClick();
        assertEquals(View.VISIBLE, browse.getVisibility());
        assertEquals(View.GONE, main.categoryList.getVisibility());
        assertEquals(View.VISIBLE, main.browseColorsButton.getVisibility());
        assertEquals(View.VISIBLE, main.browseBodyButton.getVisibility());
        // Choosing a kind hides the row again and refills the list with that kind's titles from
        // the stub index.
        main.browseColorsButton.performClick();
        assertEquals(View.GONE, browse.getVisibility());
        assertEquals(View.VISIBLE, main.categoryList.getVisibility());
        assertEquals(List.of("Blue", "Gold", "Green"), shown());
        main.findViewById(R.id.i_action_browse).performClick();
        main.browseBodyButton.performClick();
        assertEquals(List.of("Psalms of Praise", "Proverbs", "John"), shown());
        main.findViewById(R.id.t_action_browse).performClick();
        main.browseCategoryButton.performClick();
        assertEquals(List.of("New Images", "Most Popular", "Psalms of Praise"), shown());

        // A list of fewer than three gets no button.
        cdn.overrides.put("/categories.js", "{\"categories\": [\"New\"], \"colors\": [\"Blue\", \"Gold\"]}");
        // The relaunch reads the overridden categories.js: two colours and no body list fall under
        // the minimum of three.
        launch(null);
        assertEquals(View.GONE, main.browseColorsButton.getVisibility());
        assertEquals(View.GONE, main.browseBodyButton.getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi") // started in landscape
    public void galleryPagesThroughNineImages() throws Exception {
        launch(null);
        // Row 2 of the stub list is the Psalms category, whose nine images make three pages of
        // four.
        CollectionGalleryActivity g = tap(2);
        // The leading space is part of the header text the gallery builds.
        assertEquals(" Psalms of Praise (1/3)", header(g));
        // The gallery is landscape, and its 2x2 grid fits the landscape screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                g.getPackageManager().getActivityInfo(g.getComponentName(), 0).screenOrientation);
        DisplayMetrics screen = g.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams cell = g.thumbCells[0].getLayoutParams();
        // Each cell must fit half the screen both ways; at w640dp-h360dp-xhdpi, twice the dp size,
        // the screen is about 1280 x 720 px, so a cell may be at most 640 x 360 px.
        assertTrue(2 * cell.width <= screen.widthPixels && 2 * cell.height <= screen.heightPixels);
        // The first page asks for the _tn0 thumbnail of each of its four images.
        for (String base : new String[] {"v01", "v02", "v03", "v04"})
            assertTrue(cdn.requests.contains("/" + base + "_tn0.jpg"));
        fling(g, -200);
        assertEquals(" Psalms of Praise (2/3)", header(g));
        // Rebinds gc and waits for the second page's thumbnails, which include v08.
        loaded(gc);
        assertTrue(cdn.requests.contains("/v08_tn0.jpg"));
        fling(g, 200);
        assertEquals(" Psalms of Praise (1/3)", header(g));
    }

    @Test
    public void publishDateFilterLeavesOutImagesDatedAfterToday() throws Exception {
        // Dates are built from today so the test never ages; LocalDate.toString gives the ISO
        // year-month-day form.
        LocalDate today = LocalDate.now();
        cdn.overrides.put("/New.js", "{\"Images\": [{\"base\": \"v01\", \"pub\": \"" + today.minusDays(1)
                + "\"}, {\"base\": \"v02\", \"pub\": \"" + today.plusDays(1) + "\"}, {\"base\": \"v03\", \"pub\": \""
                + today + "\"}, {\"base\": \"v04\"}]}");
        // With the filter on, only the image dated tomorrow is dropped; today's, yesterday's and
        // the one without a pub date stay, fitting on one page.
        launch("{\"GALLERY.PublishDateFilter\": \"1\"}");
        CollectionGalleryActivity g = tap(0);
        assertEquals(" New Images (1/1)", header(g));
        assertEquals("[v01, v03, v04]", bases(g));
    }

    @Test
    public void withTheFirstCdnDownTheSecondServesIndexAndImages() throws Exception {
        // Opening and closing a socket on port 0 gives a port that was just free, so the first CDN
        // URL refuses connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        launch("{\"CDN.URL\": \"http://127.0.0.1:" + closed.getLocalPort()
                + "\", \"CDN.URL2\": \"http://127.0.0.1:" + CdnServer.PORT + "\"}");
        CollectionGalleryActivity g = tap(2);
        assertEquals(" Psalms of Praise (1/3)", header(g));
        // cdnUrl keeps the base URL that served the index, which shows the gallery moved to the
        // second one.
        assertEquals("http://127.0.0.1:" + CdnServer.PORT, g.cdnUrl);
        assertTrue(cdn.requests.contains("/Psalms.js"));
    }

    static String bases(CollectionGalleryActivity g) {
        List<String> bases = new ArrayList<>();
        for (int i = 0; i < g.images.length(); i++)
            bases.add(g.images.optJSONObject(i).optString("base"));
        return bases.toString();
    }

    /** Taps thumbnail i and waits for the popup's full image (120 px wide; thumbnails are 48). */
    static ImageView popup(CollectionGalleryActivity g, int i) throws Exception {
        g.thumbnailViews[i].performClick();
        return full(g);
    }

    static ImageView full(CollectionGalleryActivity g) throws Exception {
        ImageView image = g.popupView.findViewById(R.id.popup_image_view);
        // waitFor only accepts true, so it keeps polling while the popup still shows the smaller
        // image.
        waitFor(() -> width(image) == 120);
        return image;
    }

    @Test
    public void popupShowsFlingsAndCloses() throws Exception {
        launch(null);
        CollectionGalleryActivity g = tap(0);
        popup(g, 0);
        PopupWindow p = g.imagePopup;
        assertTrue(p.isShowing());
        // In the stub New category, thumbnail 0 is v09, so its full image /v09.jpg is requested.
        assertTrue(cdn.requests.contains("/v09.jpg"));
        View pv = g.popupView;
        fling(pv, -200);
        // A leftward fling moves to the next image; imageIndex counts within the category, not the
        // page.
        assertEquals(1, g.imageIndex);
        full(g);
        assertTrue(cdn.requests.contains("/v08.jpg"));
        fling(pv, 200);
        assertEquals(0, g.imageIndex);
        fling(pv, -200);
        fling(pv, -200);
        assertEquals(2, g.imageIndex);
        fling(pv, -200);
        // Flinging on from index 2 wraps back to 0.
        assertEquals(0, g.imageIndex);
        pv.findViewById(R.id.i_action_cancel).performClick();
        assertFalse(p.isShowing());
        // Cancel both dismisses the window and clears the activity's reference to it.
        assertNull(g.imagePopup);

        popup(g, 1);
        p = g.imagePopup;
        // With a popup open, Back only dismisses it and the gallery stays; the next Back, through
        // back(gc), finishes it.
        g.onBackPressed();
        assertFalse(p.isShowing());
        assertFalse(g.isFinishing());
        back(gc);
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.categoryList.getVisibility());
    }

    @Test
    public void aGalleryWhoseIndexDoesNotLoadCloses() throws Exception {
        // An empty JSON array as the Psalms index is treated as a failed load.
        cdn.overrides.put("/Psalms.js", "[]");
        launch(null);
        main.categoryList.performItemClick(null, 2, 2);
        CollectionGalleryActivity g = next(CollectionGalleryActivity.class).get();
        // The gallery finishes by itself; no Back is sent.
        waitFor(() -> g.isFinishing());
        // Main is resumed by hand, as the system would once the gallery has closed.
        mc.resume();

        // A slow index that fails after Back closed its gallery leaves the main screen open.
        cdn.server.createContext("/Popular.js", exchange -> {
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        main.categoryList.performItemClick(null, 1, 1);
        // Row 1 is the category whose index now comes from the slow handler.
        back(next(CollectionGalleryActivity.class));
        // Polls the app's log until its last entry is the back-exit one.
        waitFor(() -> main.app.logBuffer.endsWith("/app_backexit"));
        assertFalse(main.isFinishing());

        // Started without a category, the gallery loads nothing and closes.
        CollectionGalleryActivity none = Robolectric.buildActivity(CollectionGalleryActivity.class).setup().get();
        waitFor(() -> none.isFinishing());
    }

    static int star(CollectionGalleryActivity g) {
        ImageView star = g.popupView.findViewById(R.id.i_action_favorite);
        // getCreatedFromResId gives the drawable resource the star was made from, which tells the
        // marked icon from the unmarked one.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    static String status(CollectionGalleryActivity g) {
        return g.statusText.getText().toString();
    }

    @Test
    public void starAddsAndRemovesFavourites() throws Exception {
        launch(null);
        CollectionGalleryActivity g = tap(0);
        popup(g, 0);
        assertEquals(R.drawable.i_rating_important, star(g));
        g.popupView.findViewById(R.id.i_action_favorite).performClick();
        assertEquals("< Added Favorite >", status(g));
        assertEquals(R.drawable.i_rating_important_marked, star(g));
        // Moves to the next image and stars it too, so two images become favourites.
        fling(g.popupView, -200);
        g.popupView.findViewById(R.id.i_action_favorite).performClick();
        // The first Back closes the popup; back then finishes the gallery and resumes main.
        g.onBackPressed();
        back(gc);

        main.findViewById(R.id.t_action_favorites).performClick();
        g = loaded(next(CollectionGalleryActivity.class));
        assertEquals(" Favorites (1/1)", header(g));
        // Both images starred in the New gallery are listed on one page.
        assertEquals("[v08, v09]", bases(g));
        popup(g, 0);
        assertEquals(R.drawable.i_rating_important_marked, star(g));
        g.popupView.findViewById(R.id.i_action_favorite).performClick();
        assertEquals("< Removed Favorite >", status(g));
        assertEquals(R.drawable.i_rating_important, star(g));
        // Closing the popup is when the favourites list drops the unstarred image.
        g.onBackPressed();
        assertEquals("[v09]", bases(g));
    }

    @Test
    public void backClosesTheScreenInFrontAndOnTheMainScreenTheApp() throws Exception {
        launch(null);
        main.findViewById(R.id.t_action_bonus).performClick();
        back(next(BonusAppsActivity.class));
        assertFalse(main.isFinishing());
        // With no screen in front, Back on main finishes it, closing the app.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // commit writes synchronously, so the relaunch below already sees the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("QuotesNotificationsTries", 2).commit();
        launch("{\"FEATURE.QuotesNotificationsSchedule\": \"1\"}");
        main.findViewById(R.id.t_action_settings).performClick();
        back(next(QuotesScheduleActivity.class));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
