/*
 * Load callback for an app open ad. Either outcome releases the host's adLoadLock and logs events
 * through activity.app. A failure also records a popup load error. A success attaches an
 * InterstitialAdCallback, shows the ad over hostActivity and sets interstitialAppOpenRun.
 */
package app.monetization;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalvonex.main.BaseActivity;

public class AppOpenAdLoader extends com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback {
    public final BaseActivity activity;
    public final BaseActivity hostActivity;
    public AppOpenAdLoader(BaseActivity activity, BaseActivity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }
    @Override
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
        // The lock is released before any other step, on this path and on the success path.
        this.hostActivity.adLoadLock.release();
        this.activity.app.logEvent("ACTION/AdInterstitialAppOpenError");
        this.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenLoadError");
        this.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenLoadError/" + loadAdError.toString());
        this.hostActivity.recordPopupLoadError(true);
    }
    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        this.hostActivity.adLoadLock.release();
        this.activity.app.logEvent("ACTION/AdInterstitialAppOpenLoad");
        this.activity.app.logEvent("ACTION/Ad/GAD/AdInterstitialAppOpenLoad");
        // The content callback is set before show, so the show, failure and dismiss events of this
        // ad reach InterstitialAdCallback.
        appOpenAd.setFullScreenContentCallback(new InterstitialAdCallback(this));
        appOpenAd.show(hostActivity);
        // interstitialAppOpenRun is set only after a load succeeds and the ad is shown.
        this.activity.app.interstitialAppOpenRun = true;
    }

}
