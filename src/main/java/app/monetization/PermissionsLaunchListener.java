/*
 * Handles the positive button of the quotes permission prompt: logs the choice, then opens this
 * app's notification settings screen.
 */
package app.monetization;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.zalvonex.main.QuotesScheduleActivity;

/** Opens the app's notification settings when the user agrees to enable scheduled quotes. */
public class PermissionsLaunchListener implements DialogInterface.OnClickListener {
    public final QuotesScheduleActivity quotesActivity;
    public final Activity activity;

    public PermissionsLaunchListener(QuotesScheduleActivity quotesActivity, Activity activity) {
        this.quotesActivity = quotesActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        quotesActivity.app.logEvent("ACTION/QuotesScheduledEnabled/Yes/PermissionsLaunch");
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // The package extra tells the settings screen which app's notification settings to show.
        i.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());

        activity.startActivity(i);
    }
}
