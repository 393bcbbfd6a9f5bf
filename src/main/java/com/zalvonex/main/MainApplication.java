/*
 * Holds process-wide state and helpers for the activities. onCreate writes the install time, UUID
 * and visited days into the default SharedPreferences, then records the screen, locale, build and
 * install week and month values that later lookups read. logEvent appends to an in-memory log and
 * adds up active time, and buildVisitParams turns the stored visit history into query parameters.
 * getFeature resolves a named setting from remoteConfig and fallbackConfig, and getIntFeature and
 * the activities depend on it. Most preference writes go through the one shared prefsEditor and
 * are saved only when some caller runs commit.
 */
package com.zalvonex.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.monetization.BillingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide state shared by the activities: tracking log, preferences, remote and fallback
 * config, and the countries used for feature lookup.
 */
public class MainApplication extends Application {
	public boolean trackingEnabled;
	/**
	 * Events joined by the ~.~ separator, each starting with a slash; logEvent empties it once it
	 * grows past 200000 characters.
	 */
	public String logBuffer;
	public int eventCount;
	/**
	 * Seconds of use that logEvent adds up from gaps of at most 180 seconds between events.
	 */
	public int activeSeconds;
	public int sessionStart;
	/**
	 * Epoch second of the previous logged event, which is where the next gap counted into
	 * activeSeconds starts.
	 */
	public int lastEventTime;
	public boolean interstitialAppOpenRun;
	public boolean viewedPopupOnLaunch;
	public boolean firstPopupLogged;
	public String cdnUrl;
	public String appOpenAdUnitId;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Objects that getFeature searches; either may be null, and then its lookups are skipped.
	 */
	public JSONObject remoteConfig;
	public JSONObject fallbackConfig;
	public String configName;
	public String popupAdUnitId;
	public String bannerAdUnitId;
	public Map imageCache;
	public int actionBarColor;
	/**
	 * Epoch seconds of the first launch, read from InstallTime; a stored 0 marks a first run.
	 */
	public int installTime;
	public float textScale;
	public int screenWidth;
	public int screenHeight;
	public String screenSize;
	public float density;
	public float textSizeMultiplier;
	public int buildNumber;
	public int localAdLastTime;
	public String simCountry;
	public String networkCountry;
	public String localeCountry;
	/**
	 * Week and month labels of the install date, used to build the W- and M- keys in getFeature.
	 */
	public String weekId;
	public String monthId;
	public boolean debugMode;
	public String installSource;
	public boolean firstRun;
	public FirebaseAnalytics firebaseAnalytics;
	public BillingManager purchases;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		// A missing or zero InstallTime means no launch has stored one yet, so this launch counts
		// as the first.
		installTime = prefs.getInt("InstallTime", 0);
		firstRun = installTime == 0;
		if (firstRun) {
			installTime = nowSeconds();
			prefsEditor.putInt("InstallTime", installTime);
		}
		sessionStart = nowSeconds();
		lastEventTime = sessionStart;
		trackingEnabled = true;
		logBuffer = "";

		// The UUID is written only when none is stored, so later launches keep the first value.
		if (getUuid() == null)
			prefsEditor.putString("UUID", UUID.randomUUID().toString());

		// DaysVisited is a list wrapped in commas, such as ",A,B,", so the contains check matches
		// whole day entries only; a missing trailing comma is restored before today is appended.
		String daysVisited = prefs.getString("DaysVisited", "");
		String today = getTodayDate();
		if (!daysVisited.contains("," + today + ",")) {
			if (!daysVisited.endsWith(","))
				daysVisited += ",";
			prefsEditor.putString("DaysVisited", daysVisited + today + ",");
		}
		// One commit saves the install time, UUID and day list together.
		prefsEditor.commit();

		imageCache = new HashMap();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Configuration configuration = getResources().getConfiguration();
		// The gallery is landscape: screenWidth is the display's short side and screenHeight its
		// long side, whatever the orientation at start.
		screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		density = metrics.density;
		textScale = configuration.fontScale;
		String[] sizes = {"undefined", "small", "normal", "large", "xlarge"};
		// The masked screen layout ranges from 0 to 4 and indexes this array, so 2 gives normal;
		// isLargeScreen reads the result.
		screenSize = sizes[configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK];
		// Text grows with the screen's smallest width, e.g. 1.5 on a 540 dp wide tablet.
		textSizeMultiplier = configuration.smallestScreenWidthDp / 360f;

		// If the package lookup fails, buildNumber stays 0 and getFeature then tries the name--0
		// key.
		try {
			buildNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The locale, SIM and network countries pick the per-country config keys.
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		localeCountry = Locale.getDefault().getCountry();
		simCountry = telephony.getSimCountryIso();
		networkCountry = telephony.getNetworkCountryIso();

		// installTime is in seconds, so it is widened to milliseconds for Date.
		Date installDate = new Date(installTime * 1000L);
		weekId = new SimpleDateFormat("YYYY-ww", Locale.US).format(installDate);
		monthId = new SimpleDateFormat("yyyy-MM", Locale.US).format(installDate);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * Whole days since installTime.
	 */
	public int getDaysSinceInstall() {
		// Integer division rounds down, so 200000 seconds gives 2 days; the age is never negative.
		return getInstallAgeSeconds() / 86400;
	}

	/**
	 * The number of days on which the app was opened, as counted in DaysVisited.
	 */
	public int getUsageLevel() {
		// Splitting ",A,B," on runs of commas with limit -1 keeps the empty first and last pieces,
		// giving 4 parts and a level of 2; an empty list gives 1 part and so -1.
		return prefs.getString("DaysVisited", "").split(",+", -1).length - 2;
	}

	/**
	 * Returns at once on null; otherwise the action gets a leading slash and is recorded only
	 * while trackingEnabled is true.
	 */
	public void logEvent(String action) {
		if (action == null) {
			return;
		}

		action = "/" + action;

		if (trackingEnabled) {

			// Strip the separator token
			action = action.replace("~.~","__");

			// If the log is getting too long, clear it
			if (logBuffer.length() > 200000) {
				logBuffer = "";
			}

			// Replacing ~.~ inside the action keeps the separator unique, so the buffer can be
			// split back into single events.
			logBuffer+="~.~"+action;

			int currentTime = nowSeconds();

			// Rewind
			if(currentTime < lastEventTime) {
				lastEventTime = currentTime;
			}

			// Gaps longer than 3 minutes add no active time
			if (currentTime > lastEventTime + 180) {
				lastEventTime = currentTime;
			}

			// With the last event at 100, an event at 150 adds 50; an event at 400 is more than
			// 180 past 100, so lastEventTime jumps to 400 and nothing is added; a clock set back
			// also adds 0.
			activeSeconds+=(currentTime-lastEventTime);

			lastEventTime = currentTime;

			eventCount++;
		}
	}

	/**
	 * Formats epoch seconds as a day in the default time zone, in the same form as DaysVisited
	 * entries, so the two can be compared.
	 */
	public String formatDate(int time) {
		Date now = new Date(time*1000L);
		SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sm.format(now);
	}

	public String getTodayDate() {
		return formatDate(nowSeconds());
	}

	/**
	 * Returns null before onCreate has set prefs and when no UUID is stored, so callers must
	 * handle null.
	 */
	public String getUuid() {
		if (this.prefs == null) {
			return null;
		}

		String randomUUID = this.prefs.getString("UUID","");
		if(randomUUID.length() == 0) { return null;}

		return randomUUID;
	}

	/**
	 * Returns 0 when getFeature finds nothing; a found value that is not a whole number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getIntFeature(String featureName) {
		String feature = getFeature(featureName);
		if (feature != null) {
			return Integer.parseInt(feature);
		}
		return 0;
	}

	public int getInstallAgeSeconds() {
		int s = nowSeconds() - this.installTime;

		// A clock set before the install time would give a negative age, so it is clamped to 0;
		// getRawInstallAgeSeconds keeps the sign.
		if (s < 0) {
			return 0;
		}

		return s;
	}

	/**
	 * Fetches urlString and parses it as a JSON object. It tries up to attempts times, at least
	 * once, and waits initialDelay seconds after a failed try; it returns null if no try yields an
	 * object.
	 */
	public JSONObject fetchJson(String urlString, int attempts, int initialDelay) {
		BufferedReader in = null;
		JSONObject root = null;
		if (attempts < 1) {
			attempts = 1;
		}
		if (initialDelay < 1) {
			initialDelay = 0;
		}
		// The delay comes in seconds and Thread.sleep takes milliseconds, so 2 becomes 2000.
		initialDelay *=1000;
		for(int count = 0; count < attempts; count++) {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				in = new BufferedReader(
						new InputStreamReader(connection.getInputStream()), 16384);
				String line;
				String result = "";
				while((line = in.readLine()) != null) {
					result+= line;
					result+= "\n";
				}
				// A body that parses to anything other than a JSON object throws
				// ClassCastException here; it is caught and counts as a failed try.
				root = (JSONObject) new JSONTokener(result).nextValue();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}
				if(connection != null)
				{
					connection.disconnect();
				}
			}
			// A parsed object ends the loop at once and skips the wait.
			if (root != null) {
				break;
			}
			// If it fails, try again
			if (initialDelay > 0) {
				try {
					Thread.sleep(initialDelay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return root;
	}

	public class FetchTextTask extends AsyncTask<String, Void, Void> {

		@Override
		public Void doInBackground(String... arg0) {
			try{
				String textURL = arg0[0];
				URL url = new URL(textURL);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(5000);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream()), 16384);
				String line;
				String result = "";
				while((line = in.readLine()) != null) {
					result+= line;
					result+= "\n";
				}
				in.close();

			} catch(Exception e) {e.printStackTrace();}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
		}

	}

	/**
	 * Builds an &-joined query string of install age, new-user stage, seconds since the last visit
	 * and visited days. The stage and the last visit time are put into prefsEditor but not
	 * committed here.
	 */
	public String buildVisitParams()
	{
		String result = "";
		String visits = "";

		try {
			int ageBucket = getAgeBucket();

			result+= ("&age="+ageBucket);

			String newTrackingStatus = prefs.getString("NewStatus","");
			if(newTrackingStatus != null) {

				// The stage moves one step per call, from empty to New, then NewReturn, then Old.
				// The first step needs an age under 30 seconds, and once the stage is Old, or is
				// empty after 30 seconds, no new parameter is added.
				if( (newTrackingStatus.length() == 0 && ageBucket < 30)) {
					result+= "&new=1";
					prefsEditor.putString("NewStatus","New");
				} else if (newTrackingStatus.equals("New")) {

					result+= "&new=0";
					result+= "&new-return=1";

					prefsEditor.putString("NewStatus","NewReturn");

				} else if (newTrackingStatus.equals("NewReturn")) {

					result+= "&new=0";
					prefsEditor.putString("NewStatus","Old");

				}
			}

			int lastVisitTime = prefs.getInt("LastVisitTimeStatus",0);
			if(lastVisitTime != 0)
			{
				int diff = nowSeconds() - lastVisitTime;
				// Only gaps from 1 second up to one 365-day year are reported.
				if(diff > 0 && diff < 31536000) {
					result += "&last=" + diff;
				}
			}
			prefsEditor.putInt("LastVisitTimeStatus",nowSeconds());

			int todayTime = nowSeconds();

			String daysVisited = prefs.getString("DaysVisited","");

			// Steps back over the last 89 days, 86400 seconds at a time, and checks each day
			// against DaysVisited.
			for(int day = 1;day< 90;day++) {
				todayTime-=(60 * 60 * 24);
				if(daysVisited.contains(","+formatDate(todayTime) + ",")) {
					// Days 1 to 7 are listed as Nd, days 8 to 30 as week day/7, and later days as
					// month day/30, each week or month only once. So day 10 gives 1w, days 14 and
					// 20 both give 2w, and day 45 gives 1m.
					if(day<=7) {
						visits += day + "d,";
					} else if(day <= 30) {
						int w = day/7;
						if(!visits.contains(w + "w,")) {
							visits += w + "w,";
						}
					} else {
						int m = day/30;
						if(!visits.contains(m + "m,")) {
							visits+= m + "m,";
						}
					}
				}
			}

			if(visits.length() > 0)
			{
				result+="&visits="+visits;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The first hit wins, in this order: install-date key, week key, month key, then the country,
	 * build and bare-name keys, each checked in remoteConfig before fallbackConfig. Date, week and month
	 * keys are looked up only in remoteConfig. Keys take the form name--value, e.g. "X--42" for
	 * buildNumber 42.
	 */
	public String getFeature(String name) {
		String featureResult = null;
		boolean isFeatureFound = false;
		String start = name + "--" + getInstallDate();
		// Uses localeCountry, else simCountry, else networkCountry. The literal string "null" is
		// treated as missing.
		String u = name + "--" + (localeCountry == null || localeCountry.equals("null") ? simCountry == null || simCountry.equals("null") ? networkCountry == null || networkCountry.equals("null") ? "null" : networkCountry : simCountry : localeCountry);
		String build = name + "--" + buildNumber;

		String weekId = null, monthId = null;
		if (this.weekId != null && this.weekId.length() > 0) {
			// Week and month keys carry W- and M- markers, so with name X and a weekId the key is
			// "X--W-" followed by the weekId.
			weekId = name + "--W-" + this.weekId;
		}
		if (this.monthId != null && this.monthId.length() > 0) {
			monthId = name + "--M-" + this.monthId;
		}

		// getJsonString returns null for a missing key, so each later step runs only while nothing
		// has matched; a present non-string value comes back in string form.
		if (remoteConfig != null) {
			String result = getJsonString(remoteConfig, start);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}

		if (weekId != null && remoteConfig != null && !isFeatureFound) {
			String result = getJsonString(remoteConfig, weekId);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (monthId != null && remoteConfig != null && !isFeatureFound) {
			String result = getJsonString(remoteConfig, monthId);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (remoteConfig != null && !isFeatureFound) {
			String result = getJsonString(remoteConfig, u);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (fallbackConfig != null && !isFeatureFound) {
			String result = getJsonString(fallbackConfig, u);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (remoteConfig != null && !isFeatureFound) {
			String result = getJsonString(remoteConfig, build);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (fallbackConfig != null && !isFeatureFound) {
			String result = getJsonString(fallbackConfig, build);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (remoteConfig != null && !isFeatureFound) {
			String result = getJsonString(remoteConfig, name);
			if (result != null) {
				featureResult = result;
				isFeatureFound = true;
			}
		}
		if (fallbackConfig != null && !isFeatureFound) {
			String result = getJsonString(fallbackConfig, name);
			if (result != null) {
				featureResult = result;
			}
		}
		return featureResult;
	}


	/**
	 * Rounds the install age down: past 7 days to the hour, past 1 day to 5 minutes, otherwise it
	 * is kept to the second. For example, 8 days plus 1234 seconds (692434) becomes 691200.
	 */
	public int getAgeBucket() {
		int age = getInstallAgeSeconds();
		if (age > 60*60*24*7) {
			age/=(60*60);
			age*=(60*60);
		} else if (age > 60*60*24) {
			age/=(60*5);
			age*=(60*5);
		}
		return age;
	}

	/**
	 * Gives the same yyyy-MM-dd day string as formatDate, here for installTime; getFeature uses it
	 * in the date key.
	 */
	public String getInstallDate() {
		Date date = new Date(this.installTime*1000L);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return simpleDate.format(date);
	}

	public int getRawInstallAgeSeconds() {
		return nowSeconds() - installTime;
	}

	/**
	 * Returns false while purchases is unset, so the app counts as non-premium until a
	 * BillingManager is attached and reports unlimited.
	 */
	public boolean isPremium() {
		if (purchases != null && purchases.isUnlimited())
			return true;
		return false;
	}

	public boolean isLargeScreen() {
		if (screenSize == null) {
			return false;
		}

		if (screenSize.equals("large") || screenSize.equals("xlarge")) {
			return true;
		}
		return false;
	}

	/**
	 * When once is true, the flag FIRE.FIRST.<key> is committed before sending, so the event
	 * reaches Firebase a single time for this preference store. once must not be null, because it
	 * is unboxed. Each event sent is also copied into logEvent.
	 */
	public void logFirebaseEvent(String key, Boolean once) {
		if (firebaseAnalytics == null) {
			return;
		}
		if (once) {
			String onceKey = "FIRE.FIRST." + key;
			if (prefs.getInt(onceKey, 0) == 1) {
				return;
			}
			prefsEditor.putInt(onceKey, 1);
			prefsEditor.commit();
		}
		firebaseAnalytics.logEvent(key, null);
		logEvent("ACTION/FirebaseLogEvent/"+key);
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; both checked exceptions
	 * are rethrown as unchecked ones.
	 */
	public static String md5Hex (String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bytesToHex(md.digest(message.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	private static String bytesToHex(final byte[] hash)
	{
		StringBuilder hexString = new StringBuilder(2 * hash.length);
		for (byte aHash : hash) {
			// Masking with 0xFF stops sign extension, so byte -1 gives ff and not ffffffff; single
			// digits are padded, so 10 gives 0a.
			String h = Integer.toHexString(0xFF & aHash);

			if (h.length() < 2) {
				h = "0" + h;
			}
			hexString.append(h);
		}
		return hexString.toString();
	}

	/**
	 * Multiplies the view's current pixel size, so repeated calls compound: two calls with
	 * multiplier 1.5 give 2.25 times the size. Small and normal screens are left unchanged.
	 */
	public void scaleTextView(TextView textView) {
		if (this.isLargeScreen()) {
			if (textView != null) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * this.textSizeMultiplier);
			}
		}
	}

	public String getJsonString(JSONObject json, String key) {
		String s = null;
		try {
			s = json.getString(key);
		} catch (JSONException e) {
		}

		return s;
	}

	public int dpToPx(int dp) {
		// Converts a DP to a PX
		Resources r = getResources();
		// The cast truncates, so 3 dp at density 1.5 is 4.5 px and returns 4.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Takes a JSON array string of notification objects and sets one wake-up alarm for each future
	 * entry, each delivering its fields to AlarmNotificationReceiver.
	 */
	public void scheduleNotifications(String notifications) {
		JSONArray notificationsArray = new JSONArray();
		try {
			// Text that fails to parse, or that is not an array, leaves the empty array, so
			// nothing is scheduled.
			notificationsArray = (JSONArray) new JSONTokener(notifications).nextValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AlarmManager alarmManager;
		for (int i = 0; i < notificationsArray.length(); i++) {
			JSONObject notificationObject = notificationsArray.optJSONObject(i);

			if (notificationObject == null) {
				continue;
			}

			String scheduledMessage = notificationObject.optString("notification_message");
			String scheduledTitle = notificationObject.optString("notification_title");
			String scheduledTicker = notificationObject.optString("notification_ticker");
			String scheduledActivityClassName = notificationObject.optString("notification_activity_class_name");
			String scheduledChannelId= notificationObject.optString("notification_channel_id");
			Long scheduledTargetAlarmMillis = notificationObject.optLong("notification_target_alarm_millis");
			String scheduledDateType = notificationObject.optString("notification_date_type");

			Long currentMillis = System.currentTimeMillis();

			// A missing target time reads as 0 and is skipped like any time already past.
			if (currentMillis > scheduledTargetAlarmMillis) {
				// already passed
				continue;
			} else{
				Intent intent = new Intent(getApplicationContext(), AlarmNotificationReceiver.class);
				intent.putExtra("notification_message", scheduledMessage);
				intent.putExtra("notification_title", scheduledTitle);

				if (scheduledTicker != null) {
					intent.putExtra("notification_ticker", scheduledTicker);
				}

				intent.putExtra("notification_activity_class_name", scheduledActivityClassName);
				intent.putExtra("notification_channel_id", scheduledChannelId);
				intent.putExtra("notification_type", "local");

				if (scheduledDateType != null) {
					intent.putExtra("notification_date_type", scheduledDateType);
				}

				// The array index is the request code, so a later call with an entry at the same
				// index replaces that alarm's pending intent instead of adding one. Android 12 and
				// later require an explicit mutability flag.
				PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is
				// due.
				alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTargetAlarmMillis, sender);
			}
		}
	}

	/**
	 * Epoch seconds as an int; the stored times in this class use this scale.
	 */
	public int nowSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
