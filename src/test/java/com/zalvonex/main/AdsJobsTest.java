/*
 * Robolectric tests of the banner, interstitial pacing, upgrade promo, local exit ad and bonus app
 * jobs. Each test sets remote config keys, launches the main screen and opens the nine-image
 * Psalms gallery through helpers inherited from JobsTestBase, then judges results by counts of
 * logged action names, stored preferences, started intents and the latest dialog. Pages are turned
 * by calling the gallery's gesture listener directly, and every wait pumps the main looper so
 * posted ad callbacks can run.
 */
package com.zalvonex.main;

import static com.zalvonex.CdnServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvonex.bible.R;
import com.zalvonex.collection.CollectionConfigActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ad jobs, run from the launcher on the stub CDN with a remote config that turns them on. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest extends JobsTestBase {
    /**
     * Row index of that category in the stub list.
     */
    static final int PSALMS = 2; // 9 images: 3 pages of 4

    /** Flings the gallery grid to the next (1) or previous (-1) page. */
    static void fling(CollectionGalleryActivity g, int step) {
        // Passes only two events, a down (action 0) at x 200 and a move (action 2) ending 100 px
        // left for step 1 or right for step -1, with zero velocities; step 1 ends at x 100.
        g.new GestureListener().onFling(MotionEvent.obtain(0, 0, 0, 200, 200, 0),
                MotionEvent.obtain(0, 0, 2, 200 - 100 * step, 200, 0), 0, 0);
    }

    @Test
    public void bannerForFreeUsersInTheBannerRowNoAdsForPremium() throws Exception {
        config("ML", "1", "ML.GAD.AdUnitID", "banner-unit", "PAYMENTS.InApp", "1", "ML.Popup", "1", "ML.PopupPages", "1");
        CollectionGalleryActivity g = gallery(launch(), PSALMS);
        TableLayout row = g.findViewById(R.id.gallery_adview);
        // waitFor returns once the banner exists and sits in the ad row.
        waitFor(() -> g.bannerView != null && g.bannerView.getParent() == row);
        assertEquals("banner-unit", app.bannerAdUnitId);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The landscape gallery is as wide as the screen's long side, 470 dp: the 320 dp banner spans it.
        assertEquals(470 / 320f, g.bannerView.getScaleX(), 0.01);
        // With PopupPages at 1 the first page shown already counts, so one interstitial view is
        // logged.
        waitFor(() -> logged("ACTION/AdInterstitialView") == 1);

        // Restart after paying: neither banner nor full-screen ads.
        paidBefore();
        app.purchases = null;
        CollectionConfigActivity main = launch();
        // Premium status settles asynchronously, so the gallery opens only after it.
        waitFor(() -> app.isPremium());
        CollectionGalleryActivity pro = gallery(main, PSALMS);
        fling(pro, 1);
        // hasPrevPage turning true shows the page turn went through, giving any ad it would bring
        // its chance.
        waitFor(() -> pro.hasPrevPage);
        assertNull(pro.bannerView);
        assertFalse(pro.initRequested);
        // Still one: the view from the free session, none from the premium one.
        assertEquals(1, logged("ACTION/AdInterstitialView"));
    }

    @Test
    public void interstitialPacing() throws Exception {
        // A fresh session gets the app-open format, shown as soon as it loads.
        config("ML", "1", "ML.Popup", "1", "ML.GAD.PopupAppOpen", "1", "ML.GAD.PopupAppOpenCutoff", "600");
        gallery(launch(), PSALMS);
        waitFor(() -> logged("ACTION/AdInterstitialAppOpenView") == 1);
        // The app-open path logs no interstitial load action.
        assertEquals(0, logged("ACTION/AdInterstitialLoad"));

        // Then interstitials, preloaded; the third page shown brings one and resets the count.
        config("ML", "1", "ML.Popup", "1", "ML.PopupPages", "3");
        CollectionGalleryActivity g = gallery(launch(), PSALMS);
        waitFor(() -> logged("ACTION/AdInterstitialLoad") == 1);
        fling(g, 1);
        // The gallery's first page and the fling's second both count, giving 2; the next page
        // reaches 3.
        assertEquals(2, app.prefs.getInt("PopupPagesCount", 0));
        fling(g, 1);
        waitFor(() -> logged("ACTION/AdInterstitialView") == 2); // the app-open one was the first
        // Reaching PopupPages shows an ad and resets the stored count; the -1 default makes a
        // missing key fail.
        assertEquals(0, app.prefs.getInt("PopupPagesCount", -1));

        // With a timer the time spent decides, and on demand loads only when due.
        config("ML", "1", "ML.Popup", "1", "ML.PopupPages", "1", "ML.PopupTimer", "30", "ML.PopupOnDemand", "1");
        // PopupTimeLast is set to now, so none of the 30 second timer has passed.
        app.prefsEditor.putInt("PopupTimeLast", app.nowSeconds()).commit();
        CollectionGalleryActivity t = gallery(launch(), PSALMS);
        int loads = logged("ACTION/AdInterstitialLoad");
        fling(t, 1);
        waitFor(() -> t.hasPrevPage);
        // On demand, nothing loads while the timer is not due.
        assertEquals(loads, logged("ACTION/AdInterstitialLoad"));
        // Moving the last time 40 seconds back passes the 30 second timer.
        app.prefsEditor.putInt("PopupTimeLast", app.nowSeconds() - 40).commit();
        fling(t, 1);
        waitFor(() -> logged("ACTION/AdInterstitialView") == 3);
        assertEquals(loads + 1, logged("ACTION/AdInterstitialLoad"));
        // The time total resets to 0 once the ad shows; -1 again catches a missing key.
        assertEquals(0, app.prefs.getInt("PopupTimeTotal", -1));
    }

    @Test
    public void upgradePromoAfterAnAdClosesAtMostThatManyTimesSpacedOut() throws Exception {
        // With InApp at 0 the promo is a plain dialog whose positive button opens APB.URL.
        config("ML", "1", "ML.Popup", "1", "ML.PopupPages", "1", "ML.PopupUpgradePromo", "2", "PAYMENTS.InApp", "0");
        CollectionGalleryActivity g = gallery(launch(), PSALMS);
        waitFor(() -> logged("ACTION/AdInterstitialUpgradePromo") == 1);
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade to Pro and never see another Ad again!", message(promo));
        click(promo.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.getFeature("APB.URL"), started(g).getDataString());

        // The second waits a day; no third.
        for (int i = 0; i < 3; i++) {
            if (i > 0)
                app.prefsEditor.putInt("PopupUpgradePromoLast", app.nowSeconds() - 86400 * 7).commit();
            int views = logged("ACTION/AdInterstitialView");
            // Round 1 flings back so the gallery stays within its three pages: page 2, then 1,
            // then 2.
            fling(g, i == 1 ? -1 : 1);
            waitFor(() -> logged("ACTION/AdInterstitialView") == views + 1);
            // The count stays at 2 on the third round even with the wait passed, so two is the
            // most shown.
            assertEquals(i == 0 ? 1 : 2, logged("ACTION/AdInterstitialUpgradePromo"));
        }

        // With in-app payments the promo is the paywall, its top message naming ads.
        config("ML", "1", "ML.Popup", "1", "ML.PopupPages", "1", "ML.PopupUpgradePromo", "3", "PAYMENTS.InApp", "1");
        gallery(launch(), PSALMS);
        // The log keeps counting across launches, so this promo makes three.
        waitFor(() -> logged("ACTION/AdInterstitialUpgradePromo") == 3);
        TextView top = paywall(R.id.paywall_top_message);
        assertEquals("No More Ads!", top.getText().toString());
    }

    @Test
    public void localAdOnExitCountsViewsAndClicksUntilTheLimit() throws Exception {
        String url = "https://example.com/app";
        // Ad fields are tab-separated: URL, title, message and a last field of 1.
        config("PUB.LocalAdsOnExitPre", "1", "PUB.LocalAds0", url + "\tTry our app\tIt is great\t1",
                "PUB.LocalAdsViewsLimit", "3", "PUB.LocalAdsClicksLimit", "1",
                "PUB.LocalAdsYesButton", "Yes", "PUB.LocalAdsNoButton", "No");
        CollectionConfigActivity main = launch();
        for (int i = 0; i < 3; i++) {
            // Reset each round so the time since the last local ad never holds it back.
            app.localAdLastTime = 0; // the last try was long ago
            CollectionGalleryActivity g = gallery(main, PSALMS);
            g.onBackPressed();
            if (i == 2) { // the click limit stops it
                assertTrue(g.isFinishing());
                break;
            }
            AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ad.isShowing());
            assertFalse(g.isFinishing());
            assertEquals("It is great", message(ad));
            // Round 0 declines and round 1 accepts, opening the URL; that one click meets the
            // click limit of 1, so round 2's Back just finishes.
            click(ad.getButton(i == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE));
            assertTrue(g.isFinishing());
            if (i == 1)
                assertEquals(url, started(g).getDataString());
        }
        String hits = new JSONObject(app.prefs.getString("LocalAdsHits", "{}")).getString(url);
        // After two shows and one accept, the stored hits string for the ad's URL must start with
        // "1:2:".
        assertTrue(hits, hits.startsWith("1:2:"));
    }

    @Test
    public void bonusAppsFromTheMainScreenAndOnLaunchOrExit() throws Exception {
        config("PUB.BonusApps", "1", "PUB.BonusAppsOnLaunch", "1", "PUB.BonusAppsOnExit", "1");
        CollectionConfigActivity main = launch();
        assertNull(started(main)); // a new user gets no bonus screen on launch
        main.findViewById(R.id.i_action_bonus).performClick();
        BonusAppsActivity bonus = Robolectric.buildActivity(BonusAppsActivity.class, started(main)).setup().get();
        TextView label = bonus.findViewById(R.id.t_bonus_app_1);
        assertEquals("Daily Prayers", label.getText().toString());
        assertTrue(bonus.findViewById(R.id.i_bonus_app_0).isShown());
        assertTrue(((android.widget.ImageView) bonus.findViewById(R.id.i_bonus_app_0)).getDrawable() != null);
        assertEquals(View.GONE, bonus.findViewById(R.id.i_bonus_app_2).getVisibility());
        bonus.findViewById(R.id.i_bonus_app_0).performClick();
        Uri store = started(bonus).getData();
        // The store link's id names the bonus app and its referrer carries the campaign tags.
        assertEquals("com.example.verses", store.getQueryParameter("id"));
        assertEquals("utm_source=bible&utm_medium=dev-bonus&utm_campaign=bible-bonus&adref=bible-bonus",
                store.getQueryParameter("referrer"));

        // A user of 30 days: on launch, then on exit once the interval is past, twice at most.
        StringBuilder days = new StringBuilder(",");
        for (int d = 1; d <= 30; d++)
            days.append(String.format("2020-01-%02d,", d));
        app.prefsEditor.putString("DaysVisited", days.toString()).commit();
        main = launch();
        assertEquals(BonusAppsActivity.class.getName(), started(main).getComponent().getClassName());
        main.onBackPressed(); // within the interval: the app closes
        assertNull(started(main));
        assertTrue(main.isFinishing());
        main = launch();
        assertNull(started(main));
        for (int i = 0; i < 2; i++) { // on exit once the interval is past, then the limit of 2 views
            // Puts the last bonus show three days and one second back, so any wait of up to three
            // days has passed.
            app.prefsEditor.putInt("BonusAppsLastTime", app.nowSeconds() - 3 * 86400 - 1).commit();
            main.onBackPressed();
            // The first Back starts the bonus screen instead of closing; the second, after the
            // limit of two views, finishes main.
            assertEquals(i == 0, started(main) != null);
            assertEquals(i == 1, main.isFinishing());
        }
    }
}
