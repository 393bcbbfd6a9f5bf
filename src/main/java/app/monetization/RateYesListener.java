/*
 * Dialog click handler that logs the acceptance, stores rateDone = 1 and commits it, then opens
 * url in an activity that handles ACTION_VIEW for that URI.
 */
package app.monetization;

import android.content.Intent;
import android.net.Uri;

import com.zalvonex.main.MainActivity;

public class RateYesListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public RateYesListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/Rate/Yes");
        this.activity.app.prefsEditor.putInt("rateDone", 1);
        this.activity.app.prefsEditor.commit();
        // The flag is saved before the intent is built, so rateDone is already stored even if
        // starting the activity throws.
        android.content.Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}
