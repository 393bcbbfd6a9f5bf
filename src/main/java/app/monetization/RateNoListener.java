/*
 * Dialog click handler for declining a rating: it logs ACTION/Rate/No and stores rateDone = 1, the
 * same flag the Yes handler sets, then commits.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class RateNoListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public RateNoListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/Rate/No");
        this.activity.app.prefsEditor.putInt("rateDone", 1);
        this.activity.app.prefsEditor.commit();
    }
}
