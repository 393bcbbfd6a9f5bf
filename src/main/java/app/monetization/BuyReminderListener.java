/*
 * Dialog click handler that sets buyReminder to 1 and stores the current nowSeconds value as
 * buyInitTime, committing both keys in one call.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class BuyReminderListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public BuyReminderListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.prefsEditor.putInt("buyReminder", 1);
        this.activity.app.prefsEditor.putInt("buyInitTime", this.activity.app.nowSeconds());
        this.activity.app.prefsEditor.commit();
    }
}
