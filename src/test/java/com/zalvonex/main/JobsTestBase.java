/*
 * Shared base for the ads and upgrade job tests: a fresh stub CDN for each test, a way to serve
 * remote config overrides and fake a past purchase, and helpers to launch the category screen,
 * open a gallery, tap buttons, read dialogs and count logged events. Subclasses call config or
 * paidBefore before launch, because the launch reads the config and the purchases. After that,
 * gallery, click and started drive the screens through Robolectric shadows.
 */
package com.zalvonex.main;

import static com.zalvonex.CdnServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.zalvonex.CdnServer;
import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Plumbing of the ads and upgrade job tests: the stub CDN, a remote config, launch and gallery. */
public abstract class JobsTestBase {
    static final String PRO = "bible_pro_unlock";
    CdnServer cdn;
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startCdn() throws Exception {
        // Each test gets its own server on the fixed CdnServer.PORT, and the @After method stops
        // it.
        cdn = new CdnServer(CdnServer.PORT);
    }

    @After
    public void stopCdn() {
        cdn.stop();
    }

    /** Serves a remote config of these key/value pairs; its keys win over the bundled ones. */
    void config(String... kv) throws Exception {
        JSONObject c = new JSONObject();
        // Arguments are read as key, value pairs, so config("A", "1", "B", "2") serves
        // {"A":"1","B":"2"}; an odd count throws ArrayIndexOutOfBoundsException on the missing
        // value.
        for (int i = 0; i < kv.length; i += 2)
            c.put(kv[i], kv[i + 1]);
        // A second call replaces the whole override rather than merging with the first one.
        cdn.overrides.put("/bible-android.js", c.toString());
    }

    /** The user paid before this launch (on another device, say): the purchase is on the account. */
    void paidBefore() {
        BillingClient.addTestProduct(app, PRO, "$1.99");
        BillingClient.completeTestPurchase(app, PRO);
    }

    CollectionConfigActivity launch() throws Exception {
        CollectionConfigActivity main = Robolectric.setupActivity(CollectionConfigActivity.class);
        // Polls until the category list has an adapter, so callers get a screen whose categories
        // have loaded.
        waitFor(() -> main.categoryList.getAdapter());
        return main;
    }

    /** Taps the category at row and opens the gallery it starts, once its first page shows. */
    CollectionGalleryActivity gallery(CollectionConfigActivity main, int row) throws Exception {
        // Passing a null view with row as both position and id is enough to make the screen start
        // the gallery intent that started(main) then takes.
        main.categoryList.performItemClick(null, row, row);
        CollectionGalleryActivity g = Robolectric.buildActivity(CollectionGalleryActivity.class, started(main)).setup().get();
        waitFor(() -> g.thumbnailViews);
        return g;
    }

    static Intent started(Activity a) {
        // Each call consumes one started intent, so a second call returns the next intent, or
        // null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A tap; dialog buttons answer through the main looper. */
    static void click(View v) {
        v.performClick();
        // Idling the main looper runs the handlers that the click posted, so the test can check
        // their effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** A view of the paywall, the dialog shown last. */
    static <T extends View> T paywall(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** How many times the app logged this event. */
    int logged(String event) {
        // Entries in logBuffer are joined by "~.~" and each starts with "/". For example,
        // "~.~/app_resume~.~/app_pause" splits into "", "/app_resume" and "/app_pause", so
        // logged("app_pause") is 1. Only whole entries match, so "ACTION/X" does not count
        // "ACTION/X/0".
        return Collections.frequency(Arrays.asList(app.logBuffer.split("~\\.~")), "/" + event);
    }
}
