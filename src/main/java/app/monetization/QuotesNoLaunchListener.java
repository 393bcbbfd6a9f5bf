/*
 * Handles the negative button of the quotes permission prompt; it only records the refusal and
 * leaves settings closed.
 */
package app.monetization;

import android.content.DialogInterface;

import com.zalvonex.main.QuotesScheduleActivity;

/** Logs that the user declined opening the notification settings. */
public class QuotesNoLaunchListener implements DialogInterface.OnClickListener {
    public final QuotesScheduleActivity quotesActivity;

    public QuotesNoLaunchListener(QuotesScheduleActivity quotesActivity) {
        this.quotesActivity = quotesActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The event path still contains "Yes", since the decline happens after scheduling was
        // enabled.
        quotesActivity.app.logEvent("ACTION/QuotesScheduledEnabled/Yes/PermissionsNoLaunch");
    }
}
