/*
 * Logs "ACTION/ShareMainClick" via activity.app and then calls targetActivity.shareApp(); the
 * bonusAppLaunched flag is left unchanged.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class ShareOpenListener implements View.OnClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public ShareOpenListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onClick(View view) {
		activity.app.logEvent("ACTION/ShareMainClick");
		targetActivity.shareApp();
	}

}
