/*
 * Runnable that attaches bannerHost's banner to the given TableLayout and then requests an ad for
 * it; with a null layout it does nothing.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class BannerLoadTask implements Runnable
{
    public final BaseActivity activity;
    public final android.widget.TableLayout layout;
    public final BaseActivity bannerHost;
    public BannerLoadTask(BaseActivity activity, android.widget.TableLayout layout, BaseActivity bannerHost) {
        this.activity = activity;
        this.layout = layout;
        this.bannerHost = bannerHost;
    }
    @Override
    public void run() {
        if (this.layout != null) {
            this.bannerHost.attachBannerTo(this.layout);
            // bannerView is checked after attaching, and a null view skips building and loading
            // the request.
            if (this.bannerHost.bannerView != null) {
                com.google.android.gms.ads.AdRequest adRequest = this.bannerHost.buildAdRequest();
                this.bannerHost.bannerView.loadAd(adRequest);
            }
        }
    }
}
