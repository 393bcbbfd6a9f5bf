/*
 * Full screen content callback for an app open ad, reaching the host and the logger through its
 * AppOpenAdLoader. Showing the ad hides the host's banner and logs view events, and a show failure
 * logs error events. Dismissing the ad runs showUpgradePromo. After a two second wait on a new
 * thread, it then makes the banner visible again on the UI thread.
 */
package app.monetization;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.zalvonex.main.BaseActivity;

public class InterstitialAdCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    public final AppOpenAdLoader loader;
    public InterstitialAdCallback(AppOpenAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        BaseActivity.showUpgradePromo(this.loader.hostActivity);
        if (this.loader.hostActivity.bannerView != null) {
            // Bring the banner back a moment after the full screen ad is gone
            new java.lang.Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait runs on its own thread so the UI thread is not blocked; if the
                        // sleep is interrupted the stack trace is printed and the banner is still
                        // restored.
                        java.lang.Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // View changes must run on the UI thread, so the visibility change is posted
                    // there rather than made on the waiting thread.
                    loader.hostActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            loader.hostActivity.bannerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        this.loader.activity.app.logEvent("ACTION/AdInterstitialAppOpenError");
        this.loader.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenShowError");
        this.loader.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenShowError/" + adError.toString());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        ViewGroup bannerView = this.loader.hostActivity.bannerView;
        if (bannerView != null)
            bannerView.setVisibility(View.INVISIBLE);
        this.loader.activity.app.logEvent("ACTION/AdInterstitialView");
        this.loader.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialView");
        this.loader.activity.app.logEvent("ACTION/AdInterstitialAppOpenView");
        this.loader.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenView");
    }
}
