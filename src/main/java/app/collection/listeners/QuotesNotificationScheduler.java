package app.collection.listeners;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.main.MainApplication;

/**
 * Waits one second, then increments the "QuotesNotificationsTries" preference and schedules
 * quotes. commit() writes the count synchronously before scheduling starts. An interrupted sleep
 * is printed and the rest still runs.
 */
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
			Thread.sleep(1000);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		int bonusApp = CollectionActivity.DEFAULT_INT;
		activity.app.logEvent("ACTION/QuotesScheduledInitShow");
		MainApplication application = activity.app;
		int tries = application.prefs.getInt("QuotesNotificationsTries", 0) + 1;
		application.prefsEditor.putInt("QuotesNotificationsTries", tries);
		application.prefsEditor.commit();
		scheduleActivity.scheduleQuotes();
	}
}
