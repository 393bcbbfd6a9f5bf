/*
 * On a tap, reads the "APB.URL" feature, logs "ACTION/UnlockProBuyMain", and opens that address
 * with an ACTION_VIEW intent, letting the system choose a handler such as a browser or store app.
 */
package app.collection.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class UnlockProClickListener implements View.OnClickListener {
	public final CollectionActivity activity;

	public UnlockProClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View item) {
		// The address is read at tap time, not at construction, so a feature value that changes
		// later is picked up.
		String link = activity.app.getFeature("APB.URL");
		activity.app.logEvent("ACTION/UnlockProBuyMain");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(link));
		activity.startActivity(browserIntent);
	}
}
