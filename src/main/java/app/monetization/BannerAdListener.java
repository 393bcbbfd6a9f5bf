/*
 * Banner ad listener that only records analytics. Opening an ad logs a click and loading logs a
 * view, each with a matching Firebase event; a load failure logs the error message.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class BannerAdListener extends com.google.android.gms.ads.AdListener {
    public final BaseActivity activity;
    public BannerAdListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdOpened() {
        this.activity.app.logEvent("ACTION/AdClick");
        this.activity.app.logFirebaseEvent("my_first_banner_click", true);
    }
    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
        this.activity.app.logEvent("ACTION/AdLoadError");
        // The message is appended to the event name, so each distinct message becomes its own
        // event.
        this.activity.app.logEvent("ACTION/AdLoadError/" + loadAdError.getMessage());
    }
    @Override
    public void onAdLoaded() {
        this.activity.app.logEvent("ACTION/AdView");
        this.activity.app.logFirebaseEvent("my_first_banner", true);
    }
}
