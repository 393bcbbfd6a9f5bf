/*
 * Dialog click handler that logs a remind event, sets rateReminder to 1 and records the current
 * nowSeconds value as rateInitTime, committing both keys together.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class RateRemindListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public RateRemindListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/Rate/Remind");
        this.activity.app.prefsEditor.putInt("rateReminder", 1);
        this.activity.app.prefsEditor.putInt("rateInitTime", this.activity.app.nowSeconds());
        this.activity.app.prefsEditor.commit();
    }
}
