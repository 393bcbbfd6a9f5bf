/*
 * Dialog click handler that only logs ACTION/UpdateApp/No; it changes no preferences, unlike the
 * rating and buy handlers.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class UpdateAppNoListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public UpdateAppNoListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/UpdateApp/No");
    }
}
