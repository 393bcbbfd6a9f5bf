/*
 * Runnable that waits one second, logs an event, adds one to the "QuotesNotificationsTries"
 * counter stored in prefs (a missing key counts as 0, so the first run stores 1), writes it with a
 * blocking commit, and then calls scheduleActivity.scheduleQuotes().
 */
package app.collection.listeners;

import com.zalvonex.collection.CollectionActivity;

public class QuotesNotificationScheduler implements Runnable {
	final public CollectionActivity activity;
	public final CollectionActivity scheduleActivity;

	public QuotesNotificationScheduler(CollectionActivity activity, CollectionActivity scheduleActivity) {
		this.activity = activity;
		this.scheduleActivity = scheduleActivity;
	}
	
	@Override
	public void run() {
		try {
			// If the sleep is interrupted, the exception is printed and the run carries on right
			// away.
			Thread.sleep(1000);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.app.logEvent("ACTION/QuotesScheduledInitShow");
		int tries = activity.app.prefs.getInt("QuotesNotificationsTries", 0) + 1;
		activity.app.prefsEditor.putInt("QuotesNotificationsTries", tries);
		activity.app.prefsEditor.commit();
		scheduleActivity.scheduleQuotes();
	}
}
