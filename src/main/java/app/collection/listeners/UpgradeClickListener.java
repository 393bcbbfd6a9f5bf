/*
 * Dialog button handler that logs "ACTION/UpgradeMainLegacyClick/Yes" and opens the URL given at
 * construction in an ACTION_VIEW intent. The button index is ignored, so it suits a single
 * positive button.
 */
package app.collection.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvonex.collection.CollectionActivity;

public class UpgradeClickListener implements DialogInterface.OnClickListener {
		public final CollectionActivity activity;
		public final String url;

		public UpgradeClickListener(CollectionActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int item) {
			activity.app.logEvent("ACTION/UpgradeMainLegacyClick/Yes");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// Uri.parse does not check the string, so a bad url only fails when startActivity
			// finds no handler for it.
			browserIntent.setData(Uri.parse(url));
			activity.startActivity(browserIntent);
		}
	}
