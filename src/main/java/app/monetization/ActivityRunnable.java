/*
 * Runnable that, when run, calls initAndLoadPopup on the activity passed as the constructor's
 * second argument.
 */
package app.monetization;

import com.zalvonex.main.BaseActivity;

public class ActivityRunnable implements Runnable {
    public final BaseActivity activity;
    public ActivityRunnable(BaseActivity host, BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.initAndLoadPopup();
    }
}
