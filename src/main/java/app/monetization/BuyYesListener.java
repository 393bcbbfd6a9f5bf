/*
 * Dialog click handler that sets buyDone = 1, commits it, and then opens url with an ACTION_VIEW
 * intent started from the activity.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class BuyYesListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public BuyYesListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // The flag is committed before the intent starts, so it is saved even if starting the
        // activity throws.
        this.activity.app.prefsEditor.putInt("buyDone", 1);
        this.activity.app.prefsEditor.commit();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(android.net.Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}
