/*
 * Dialog click handler that logs ACTION/UpdateApp/Yes and opens url with an ACTION_VIEW intent;
 * unlike the buy and rate Yes handlers, it stores no flag first.
 */
package app.monetization;

import com.zalvonex.main.MainActivity;

public class UpdateAppYesListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public UpdateAppYesListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.app.logEvent("ACTION/UpdateApp/Yes");
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(android.net.Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}
