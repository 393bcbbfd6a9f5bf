/*
 * Runnable that asks target to show an interstitial if one is loaded. When that call returns true,
 * it sets PopupPagesCount and PopupTimeTotal to 0 and PopupPagesLastTime to now, committing all
 * three.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class PopupCounterResetTask implements Runnable
{
    public final BaseActivity activity;
    public final BaseActivity target;
    public PopupCounterResetTask(BaseActivity activity, BaseActivity target) {
        this.activity = activity;
        this.target = target;
    }
    @Override
    public void run() {
        boolean shouldReset = this.target.showInterstitialIfLoaded();

        if (shouldReset) {
            this.activity.app.prefsEditor.putInt("PopupPagesCount", 0);
            this.activity.app.prefsEditor.putInt("PopupPagesLastTime", this.activity.app.nowSeconds());
            this.activity.app.prefsEditor.putInt("PopupTimeTotal", 0);
            this.activity.app.prefsEditor.commit();
        }
    }
}
