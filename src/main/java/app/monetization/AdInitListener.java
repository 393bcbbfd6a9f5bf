/*
 * Completion listener for the Google Mobile Ads SDK initialization; it keeps the activity it was
 * given and does nothing when initialization completes.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class AdInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener
{
    public final BaseActivity activity;
    public AdInitListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status) {
        // Nothing to do once the ads SDK has initialized
    }
}
