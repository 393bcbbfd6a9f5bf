/*
 * Tests the upgrade, paywall, restore, prompt and billing reconnection flows, each started from a
 * fresh launch on the stub CDN. Each test first sets the remote config with config, then drives
 * taps and checks the dialogs, the started intents, the preferences and the logged events. The
 * purchase tests register and complete test products on BillingClient to decide what the account
 * owns.
 */
package com.zalvonex.main;

import static com.zalvonex.CdnServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.monetization.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.zalvonex.bible.R;
import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The upgrade and prompt jobs, run from the launcher on the stub CDN. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest extends JobsTestBase {
    static final String APB = "market://details?id=com.zalvonex.biblepro";

    /** The alert dialog on screen, if any. */
    static AlertDialog showing() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog exists or the latest one has been dismissed, so
        // assertNull(showing()) means no dialog is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void withoutInAppPaymentsTheUpgradeIsTheLegacyDialog() throws Exception {
        config("PAYMENTS.InApp", "0");
        CollectionConfigActivity main = launch();
        main.proLabel.performClick(); // upgrade
        AlertDialog d = showing();
        assertEquals("The free app keeps and shares 5 images a day. Get Bible Quotes Pro for unlimited saves and shares!", message(d));
        // click idles the main looper, so the positive button's intent has already been started
        // when it is read.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(APB, started(main).getDataString());

        // While the unlock view shows (the categories could not load), Buy Now opens APB.URL and
        // Back offers the upgrade too.
        cdn.overrides.put("/categories.js", "down");
        // The "down" body stands in for the categories file, so this second launch fails to load
        // categories and shows the unlock view.
        CollectionConfigActivity down = Robolectric.setupActivity(CollectionConfigActivity.class);
        waitFor(() -> down.emptyView.getText().toString().startsWith("A network error"));
        assertEquals(View.VISIBLE, down.findViewById(R.id.unlock_view).getVisibility());
        down.findViewById(R.id.button_buy_now).performClick();
        assertEquals(APB, started(down).getDataString());
        down.onBackPressed();
        // Back shows a new dialog instance with the same message, and hides the unlock view
        // instead of finishing the screen.
        assertTrue(showing() != d);
        assertEquals(message(d), message(showing()));
        assertFalse(down.isFinishing());
        assertEquals(View.GONE, down.findViewById(R.id.unlock_view).getVisibility());

        // Without a limit message the dialog shows with an empty body.
        app.remoteConfig.remove("FEATURE.KeepImageLimitMessage");
        app.fallbackConfig.remove("FEATURE.KeepImageLimitMessage");
        main.proLabel.performClick();
        assertEquals("", message(showing()));
    }

    @Test
    public void paywallSellsTheProductAndThePurchaseMakesTheUserPro() throws Exception {
        // The product is registered before launch, so the paywall can show its price.
        BillingClient.addTestProduct(app, PRO, "$1.99");
        // With a category limit of 2, thumbnail index 2 (the third image) is past the limit for a
        // free user.
        config("PAYMENTS.InApp", "1", "FEATURE.GalleryViewCategoryLimit", "2", "ML", "1");
        CollectionConfigActivity main = launch();
        // A free user's tap past the limit offers the paywall instead of the image.
        CollectionGalleryActivity g = gallery(main, 2);
        g.thumbnailViews[2].performClick();
        assertNull(g.imagePopup);
        // When the paywall is reached from a tapped thumbnail, its top message stays hidden.
        assertEquals(View.GONE, paywall(R.id.paywall_top_message).getVisibility());
        paywall(R.id.button_close).performClick();

        main.proLabel.performClick();
        Button buy = paywall(R.id.paywall_button_upgrade);
        assertEquals("Purchase $1.99", buy.getText().toString());
        buy.performClick();
        // The purchase completes only after the buy tap has started the flow.
        BillingClient.completeTestPurchase(app, PRO);
        waitFor(() -> app.isPremium());
        // The purchase is acknowledged exactly once.
        assertEquals(1, logged("ACTION/Payments/HandlePurchase/AcknowledgeDone/0"));
        paywall(R.id.button_close).performClick();
        waitFor(() -> "Pro".equals(main.proLabel.getText().toString()));

        CollectionGalleryActivity pro = gallery(main, 2);
        pro.thumbnailViews[2].performClick();
        assertTrue(pro.imagePopup != null);
        // A pro user gets no banner, and the gallery never requests initialisation.
        assertNull(pro.bannerView);
        assertFalse(pro.initRequested);

        // A restart keeps it, with the config server down too.
        app.purchases = null;
        cdn.overrides.put("/bible-android.js", "down");
        CollectionConfigActivity again = launch();
        assertEquals("Pro", again.proLabel.getText().toString());
    }

    @Test
    public void restoreGrantsOnlyAPurchaseMadeBefore() throws Exception {
        config("PAYMENTS.InApp", "1");
        CollectionConfigActivity main = launch();
        main.proLabel.performClick();
        // No product was registered, so the buy button shows an error instead of a price.
        assertTrue(((TextView) paywall(R.id.paywall_button_upgrade)).getText().toString().startsWith("Upgrades Error"));
        paywall(R.id.paywall_restore).performClick();
        // Waits for the event's second entry before checking isPremium, so the check does not run
        // ahead of the restore's query.
        waitFor(() -> logged("ACTION/Payments/QueryPurchases/0/0") == 2);
        assertFalse(app.isPremium());

        // A purchase of another product grants nothing.
        BillingClient.addTestProduct(app, "bible_wallpapers", "$0.99");
        BillingClient.completeTestPurchase(app, "bible_wallpapers");
        paywall(R.id.paywall_restore).performClick();
        // The owned wallpaper product changes the logged event, but premium is still not granted.
        waitFor(() -> logged("ACTION/Payments/QueryPurchases/0/1") == 1);
        assertFalse(app.isPremium());

        BillingClient.completeTestPurchase(app, PRO); // paid on another device
        paywall(R.id.paywall_restore).performClick();
        waitFor(() -> app.isPremium());
    }

    @Test
    public void updateRateAndBuyPrompts() throws Exception {
        // Serving version code 2 makes the launch show the update prompt.
        config("UPDATE.VersionCode", "2");
        CollectionConfigActivity main = launch();
        assertEquals("A new version of Bible Quotes is available. Update now?", message(showing()));
        click(showing().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getFeature("SHARE.URL"), started(main).getDataString());

        // Each row gives the config flag, the preference prefix, the expected message and the URL
        // that the positive button opens.
        String[][] prompts = {{"RATE.Popup", "rate", "Enjoying Bible Quotes? Please rate it!", app.getFeature("SHARE.URL")},
                {"APB.Popup", "buy", "Get Bible Quotes Pro!", APB}};
        for (String[] p : prompts) {
            config(p[0], "1");
            launch();
            assertEquals(p[2], message(showing()));
            click(showing().getButton(DialogInterface.BUTTON_NEUTRAL)); // Later
            launch();
            assertNull(showing());
            // Moving InitTime three days back makes the prompt due again on the next launch.
            app.prefsEditor.putInt(p[1] + "InitTime", app.nowSeconds() - 3 * 86400).commit();
            main = launch();
            click(showing().getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(p[3], started(main).getDataString());
            // Accepting the prompt stores Done as 1, and the launch after that shows no prompt.
            assertEquals(1, app.prefs.getInt(p[1] + "Done", 0));
            launch();
            assertNull(showing());
        }
    }

    @Test
    public void aLostBillingConnectionIsTriedAgainUntilMade() throws Exception {
        config("PAYMENTS.InApp", "1");
        launch();
        // waitFor returns the billing manager once the launch has created it.
        BillingManager billing = waitFor(() -> app.purchases);
        // Simulates a dropped billing connection, which starts the retry schedule.
        billing.onBillingServiceDisconnected();
        // Tries come 1 s and 4 s later; the main looper does not run, so the first try's
        // connection is not made by the time the second try is due.
        Thread.sleep(4500);
        // Exactly one second try is logged while the first try's connection is still pending.
        assertEquals(1, logged("ACTION/Payments/BillingServiceReconnectTry/2"));
        // The connection is made eventually, which ends the retries.
        waitFor(() -> billing.connected);
    }
}
