/*
 * Dialog click handler for accepting the upgrade promo. It logs a general Yes event and a second
 * one suffixed with promoId, then opens url through an ACTION_VIEW intent.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class UpgradePromoYesListener implements android.content.DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int promoId;
    public final String url;
    public UpgradePromoYesListener(BaseActivity activity, int promoId, String url) {
        this.activity = activity;
        this.promoId = promoId;
        this.url = url;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/AdInterstitialUpgradePromo/Yes");
        // The suffix yields one event per promo, e.g. promoId 3 logs
        // ACTION/AdInterstitialUpgradePromo/Yes/3.
        this.activity.app.logEvent("ACTION/AdInterstitialUpgradePromo/Yes/" + promoId);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(android.net.Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}
