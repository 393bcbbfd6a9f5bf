/*
 * Tap handler that sets targetActivity.bonusAppLaunched, logs "ACTION/QuotesScheduleMainClick",
 * and calls targetActivity.scheduleQuotes(); the view argument is ignored, so one instance can
 * serve any button.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class QuotesScheduleClickListener implements View.OnClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public QuotesScheduleClickListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onClick(View notused) {
		targetActivity.bonusAppLaunched = true;
		activity.app.logEvent("ACTION/QuotesScheduleMainClick");
		targetActivity.scheduleQuotes();
	}
}
