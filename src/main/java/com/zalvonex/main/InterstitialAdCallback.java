/*
 * Handles the life cycle of a full-screen interstitial ad for the activity reached through host.
 * Each event goes to the app's event log, and the first click and the first view also go to
 * Firebase, once only, as recorded in preferences. When the ad is shown, the activity's ad is
 * dropped so it is not shown again. When the ad is dismissed, the upgrade promo appears before the
 * next ad is cached.
 */
package com.zalvonex.main;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAdCallback extends FullScreenContentCallback {
    public final BaseActivity.ActivityCallbacks host;

    public InterstitialAdCallback(BaseActivity.ActivityCallbacks activityCallbacks) {
        this.host = activityCallbacks;
    }

    @Override
    public void onAdClicked() {
        this.host.owner.app.logEvent("ACTION/AdInterstitialClick");
        this.host.owner.app.logFirebaseEvent("my_first_interstitial_click", true);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        BaseActivity.showUpgradePromo(this.host.activity);
        // getIntFeature returns 0 when the feature is absent, so caching the next ad is the
        // default and any non-zero value skips it here.
        if (this.host.owner.app.getIntFeature("ML.PopupOnDemand") == 0) {
            this.host.activity.loadInterstitialAd();
            this.host.owner.app.logEvent("ACTION/AdInterstitialCacheStart");
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        this.host.owner.app.logEvent("ACTION/AdInterstitialError");
        this.host.owner.app.logEvent("ACTION/Ad/GAD/AdInterstitialError");
        this.host.owner.app.logEvent("ACTION/Ad/GAD/AdInterstitialViewFail/" + adError.getMessage());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        this.host.owner.app.logEvent("ACTION/AdInterstitialView");
        this.host.activity.interstitialAd = null;
        this.host.owner.app.logFirebaseEvent("my_first_interstitial", true);
    }
}
