/*
 * Dialog button handler for declining the upgrade: it only logs
 * "ACTION/UpgradeMainLegacyClick/No", the counterpart of the Yes event.
 */
package app.collection.listeners;

import android.content.DialogInterface;

import com.zalvonex.collection.CollectionActivity;

public class UpgradeDeclineListener implements DialogInterface.OnClickListener {
		public final CollectionActivity activity;

		public UpgradeDeclineListener(CollectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int item) {
			// Nothing else happens here.
			activity.app.logEvent("ACTION/UpgradeMainLegacyClick/No");
		}

	}
