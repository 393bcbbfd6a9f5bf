/*
 * Dialog click handler that stores buyDone = 1 in the app's preferences and commits it; it does
 * nothing else.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class BuyDoneListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public BuyDoneListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.prefsEditor.putInt("buyDone", 1);
        this.activity.app.prefsEditor.commit();
    }
}
