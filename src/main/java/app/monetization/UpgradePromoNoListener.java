/*
 * Dialog click handler for turning down the upgrade promo; it only logs an event and leaves
 * preferences unchanged.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class UpgradePromoNoListener implements android.content.DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public UpgradePromoNoListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/AdInterstitialUpgradePromo/No");
    }
}
