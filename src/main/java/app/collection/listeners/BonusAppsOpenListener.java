/*
 * Tap handler that sets targetActivity.bonusAppLaunched, logs the same "ACTION/BonusAppsMainClick"
 * event as the main-screen handler, and starts BonusAppsActivity for a result with request code 0.
 */
package app.collection.listeners;

import android.content.Intent;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.main.BonusAppsActivity;

public class BonusAppsOpenListener implements View.OnClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public BonusAppsOpenListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onClick(View view) {
		targetActivity.bonusAppLaunched = true;
		activity.app.logEvent("ACTION/BonusAppsMainClick");
		Intent intent = new Intent(view.getContext(), BonusAppsActivity.class);
			// Built from the tapped view's context but started from activity, so any result is
			// delivered to activity.
			activity.startActivityForResult(intent, 0);	}

}
