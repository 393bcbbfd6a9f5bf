/*
 * onCreate first copies the ad unit ids and the config name onto the application object, then
 * parses the config asset into fallbackConfig before it starts LoadConfigTask. That task fetches
 * the remote config off the main thread. Back on the main thread it refreshes the content, creates
 * the billing manager if needed, shows the bonus apps, and only then picks a prompt. Each prompt's
 * timing depends on timestamps and done flags in the preferences. Closing the paywall refreshes
 * the Pro label, and Back is offered to the bonus apps first.
 */
package com.zalvonex.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.monetization.BillingManager;
import app.monetization.BuyDoneListener;
import app.monetization.BuyReminderListener;
import app.monetization.BuyYesListener;
import app.monetization.RateNoListener;
import app.monetization.RateRemindListener;
import app.monetization.RateYesListener;
import app.monetization.UpdateAppNoListener;
import app.monetization.UpdateAppYesListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The start of the app's screens: loads the bundled and the remote config, then shows the
 * content and at most one of the update, rate and buy prompts.
 */
public class MainActivity extends BaseActivity implements DialogInterface.OnDismissListener {
	public String configAppName;
	public String primaryAdUnitId;
	public String secondaryAdUnitId;
	public String tertiaryAdUnitId;
	public Intent launchIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();

		// initMobileAds reads the banner, popup and app-open ad unit ids from these fields.
		app.bannerAdUnitId = primaryAdUnitId;
		app.popupAdUnitId = secondaryAdUnitId;
		app.appOpenAdUnitId = tertiaryAdUnitId;
		app.configName = configAppName;

		try {
			// The asset's file name is the config name itself.
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(configAppName)));
			String line;
			String result = "";
			// Every line is appended with a newline, so the whole asset ends up in one string.
			while ((line = in.readLine()) != null) {
				result += line;
				result += "\n";
			}
			in.close();
			// A top-level value that is not an object fails the cast with ClassCastException,
			// which the catch below handles.
			app.fallbackConfig = (JSONObject) new JSONTokener(result).nextValue();
		} catch (Exception ex) {
			// Any failure here, such as a missing asset or bad JSON, leaves fallbackConfig unset,
			// and the remote load still starts.
			ex.printStackTrace();
		}

		new LoadConfigTask().execute();
	}

	public class LoadConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... args) {
			String cdnUrl = app.getFeature("CDN.URL");
			// The URL takes the form <CDN.URL>/<configAppName>.js?<visit params>.
			app.remoteConfig = app.fetchJson(cdnUrl + "/" + configAppName + ".js?" + app.buildVisitParams(), 2, 0);
			// buildVisitParams puts its visit state on the editor without committing it.
			app.prefsEditor.commit();
			// cdnUrl is stored only after the fetch has returned.
			app.cdnUrl = cdnUrl;
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			refreshContent();
			// The null check keeps a single BillingManager on the application, even when this
			// screen is created again.
			if (app.purchases == null && app.getIntFeature("PAYMENTS.InApp") == 1)
				app.purchases = new BillingManager(app);
			showBonusApps(true);
			showPrompt();
		}
	}

	/**
	 * Shows at most one prompt: update, then rate, then buy. After Later, a prompt waits 3 days.
	 */
	public void showPrompt() {
		// 3 * 86400 is 259200 seconds. For example, with rateInitTime 1000, the rate prompt can
		// appear once now reaches 260200.
		int now = app.nowSeconds();
		String shareUrl = app.getFeature("SHARE.URL");
		String name = app.getFeature("NAME");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		// An available update wins over the rate and buy prompts, whatever the preferences hold.
		if (app.getIntFeature("UPDATE.VersionCode") > app.buildNumber) {
			app.logEvent("ACTION/UpdateApp");
			builder.setMessage("A new version of " + name + " is available. Update now?");
			builder.setPositiveButton("Yes", new UpdateAppYesListener(this, shareUrl));
			builder.setNegativeButton("No", new UpdateAppNoListener(this));
		} else if (app.getIntFeature("RATE.Popup") == 1 && app.prefs.getInt("rateDone", 0) == 0
				&& now - app.prefs.getInt("rateInitTime", 0) >= 3 * 86400) {
			app.logEvent("ACTION/Rate");
			builder.setMessage("Enjoying " + name + "? Please rate it!");
			builder.setPositiveButton("Yes", new RateYesListener(this, shareUrl));
			builder.setNeutralButton("Later", new RateRemindListener(this));
			builder.setNegativeButton("No", new RateNoListener(this));
		} else if (!app.isPremium() && app.getIntFeature("APB.Popup") == 1 && app.prefs.getInt("buyDone", 0) == 0
				&& now - app.prefs.getInt("buyInitTime", 0) >= 3 * 86400) {
			builder.setMessage("Get " + app.getFeature("APB.Name") + "!");
			builder.setPositiveButton("Yes", new BuyYesListener(this, app.getFeature("APB.URL")));
			builder.setNeutralButton("Later", new BuyReminderListener(this));
			builder.setNegativeButton("Already bought", new BuyDoneListener(this));
		} else {
			// When no condition holds, no dialog is built or shown.
			return;
		}
		builder.create().show();
	}

	/**
	 * Shows the loading state and loads the content again.
	 */
	public void refreshContent() {
		resetContent();
	}

	public void resetContent() {
	}

	public void updateIfLoaded() {
		updateProLabel();
		if (canScheduleNotifications()) {
			// The class string has the form "class com.zalvonex.main.MainActivity". Notifications
			// are scheduled only when that call returns a non-null array.
			JSONArray notifications = getScheduledNotificationContentOfTheDay(getClass().toString());
			if (notifications != null)
				app.scheduleNotifications(notifications.toString());
		}
	}

	public void updateProLabel() {
	}

	/**
	 * Nothing to schedule here; screens with content override this.
	 */
	public JSONArray getScheduledNotificationContentOfTheDay(String activityClassName) {
		return null;
	}

	public boolean canScheduleNotifications() {
		return areQuotesNotificationsEnabled();
	}

	public void scheduleQuotes() {
		startActivity(new Intent(this, QuotesScheduleActivity.class));
	}

	/**
	 * Called when the paywall closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		updateProLabel();
	}

	@Override
	public void onBackPressed() {
		// If showBonusApps(false) returns true, Back goes no further; otherwise the default Back
		// handling runs.
		if (!showBonusApps(false))
			super.onBackPressed();
	}
}
