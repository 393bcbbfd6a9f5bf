/*
 * Runs the ad, promotion, sharing, notification and usage-log logic that screens built on this
 * activity share. It reads thresholds from the MainApplication feature config and keeps counters
 * in the application's SharedPreferences. onCreate must run first, because it creates both
 * one-permit semaphores and binds app, prefs and prefsEditor, which every other method uses.
 * initLock lets one activity instance start the ads SDK at most once. adLoadLock stays held while
 * an interstitial or app-open ad loads, so a caller that acquires and then releases it waits until
 * that load ends. Banner creation and popup preparation run on background threads and post their
 * UI work back with runOnUiThread, while onPause sends the buffered event log to a configured
 * stats URL.
 */
package com.zalvonex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import app.monetization.AdInitListener;
import app.monetization.AppOpenAdLoader;
import app.monetization.BannerAdListener;
import app.monetization.BannerLoadTask;
import app.monetization.BillingManager;
import app.monetization.PopupCounterResetTask;
import app.monetization.UpgradePromoNoListener;
import app.monetization.UpgradePromoYesListener;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("DefaultLocale")
public class BaseActivity extends FragmentActivity
{
	/**
	 * Application object cast in onCreate; it holds the feature config, preferences, event log and
	 * ad unit IDs used throughout.
	 */
	public MainApplication app;
	
	/**
	 * localAdShown makes the next back press exit at once, backPressEnabled gates the dialog logic
	 * in onBackPressed, bonusAppLaunched skips one log upload in onPause, and initRequested and
	 * initialized track ads SDK setup.
	 */
	public boolean localAdShown, backPressEnabled, bonusAppLaunched, exiting, initRequested, initialized;
	/**
	 * Single-permit semaphore that serializes initMobileAds.
	 */
	public Semaphore initLock;
	/**
	 * Created on a background thread in loadBannerAd and null until then.
	 */
	public AdView bannerView;
	/**
	 * Chosen in initMobileAds; when false, buildAdRequest marks every request non-personalized.
	 */
	public boolean personalizedAds;
	/**
	 * Single permit, held from the start of an ad load until its outcome arrives.
	 */
	public Semaphore adLoadLock;
	/**
	 * Set by onAdLoaded, and cleared after it is shown or when a load fails.
	 */
	public InterstitialAd interstitialAd;
	/**
	 * Banner height in pixels after any scaling; it stays 0 until computed, and getBannerHeight
	 * checks it first.
	 */
	public int bannerHeight;
	/**
	 * Content URI that onResume deletes the next time the activity comes back.
	 */
	public Uri pendingShareUri;

	/**
	 * Interstitial load callback that hands this activity on to the ad's content callback.
	 */
	public class ActivityCallbacks extends InterstitialAdLoadCallback
	{
		/**
		 * Both fields point to the enclosing activity, so code handed this callback object can
		 * reach the activity through it.
		 */
		public final BaseActivity owner = BaseActivity.this;
		public final BaseActivity activity = BaseActivity.this;
	}

	/**
	 * Shows at most ML.PopupUpgradePromo promos, capped at 10, over the app's lifetime, each after
	 * a growing wait, and returns true only when one was shown. Example: with a limit of 3 and a
	 * stored count of 1, the second promo needs 86400 seconds to have passed since
	 * PopupUpgradePromoLast. The counters are committed before the offer appears, so a dismissed
	 * promo still counts.
	 */
	public static boolean showUpgradePromo(BaseActivity activity)
	{
		MainApplication app = activity.app;
		int promoLimit = app.getIntFeature("ML.PopupUpgradePromo");
		boolean shown = false;

		// A limit of zero or less, or a missing APB.URL, turns the promo off.
		if (promoLimit > 0)
		{
			if (promoLimit > 10)
				promoLimit = 10;

			String upgradeUrl = app.getFeature("APB.URL");

			if (upgradeUrl != null)
			{
				int promoCount = app.prefs.getInt("PopupUpgradePromo", 0);
				int promoLast = app.prefs.getInt("PopupUpgradePromoLast", 0);

				// With no earlier promo the wait is measured from install time.
				if (promoLast == 0)
					promoLast = app.installTime;

				if (promoCount < promoLimit)
				{
					// Each further promo waits longer: none, 1 day, 1 week, 30 days, then 90 days
					int interval;

					if (promoCount == 0)
						interval = 0;
					else if (promoCount == 1)
						interval = 86400;
					else if (promoCount == 2)
						interval = 604800;
					else if (promoCount == 3)
						interval = 2592000;
					else
						interval = 7776000;

					if (interval <= 0 || app.nowSeconds() - promoLast >= interval)
					{
						int newCount = promoCount + 1;

						app.prefsEditor.putInt("PopupUpgradePromo", newCount);
						app.prefsEditor.putInt("PopupUpgradePromoLast", app.nowSeconds());
						app.prefsEditor.commit();

						app.logEvent("ACTION/AdInterstitialUpgradePromo");
						app.logEvent("ACTION/AdInterstitialUpgradePromo/" + newCount);

						BillingManager billing = app.purchases;

						// With a billing manager, the purchase offer replaces the dialog;
						// otherwise the Yes handler gets the new count and the upgrade URL.
						if (billing != null)
						{
							billing.showPurchaseOffer(activity, "Ads");
						}
						else
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder.setInverseBackgroundForced(true);
							alertDialogBuilder.setMessage("Upgrade to Pro and never see another Ad again!");
							alertDialogBuilder.setPositiveButton("Yes!", new UpgradePromoYesListener(activity, newCount, upgradeUrl));
							alertDialogBuilder.setNegativeButton("No", new UpgradePromoNoListener(activity));
							alertDialogBuilder.create().show();
						}

						shown = true;
					}
				}
			}
		}

		return shown;
	}
	
    /**
     * Builds an ad request and logs which consent path it took. When personalizedAds is false, the
     * AdMob adapter gets an extras bundle with npa set to 1, the AdMob flag for non-personalized
     * ads.
     */
    public AdRequest buildAdRequest()
    {
    	AdRequest.Builder b = new AdRequest.Builder();
    	
    	if (personalizedAds)
    		app.logEvent("ACTION/Ad/GAD/GADRequestPersonalized");
    	else
    	{
    		app.logEvent("ACTION/Ad/GAD/GADRequestNotPersonalized");
    	
    		Bundle extras = new Bundle();
    		extras.putString("npa", "1");
    		b.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
    	}
    	
    	AdRequest r = b.build();
    	
    	r.isTestDevice(this);
            
    	return r;
    }

	/**
	 * A popup needs a non-premium user, ML.Popup equal to exactly 1, and a popup ad unit ID.
	 */
	public boolean canShowPopup()
	{
		if (app.isPremium())
			return false;

		if (app.getIntFeature("ML.Popup") != 1)
			return false;
		
		if (app.popupAdUnitId == null)
			return false;

		return true;
	}
	
	/**
	 * True only when the stored opt-in is 1 and the package's notification channel is not blocked;
	 * notificationsEnabled may create that channel as a side effect.
	 */
	public boolean areQuotesNotificationsEnabled()
	{
		int enabled = app.prefs.getInt("QuotesNotificationsEnabled", 0);
		
		app.logEvent("ACTION/QuotesScheduledCheckEnabled/" + enabled);
		
		return (enabled == 1 && notificationsEnabled());
	}

	/**
	 * Channel name and description fall back to fixed text when the config lacks them.
	 */
	public final void createNotificationChannel()
	{
		String nId = getPackageName();
		String nName = app.getFeature("NOTIFY.ChannelName");
		if (nName == null) nName = "Updates";
		// NOTIFY.ImportanceLow set to 1 lowers it to IMPORTANCE_DEFAULT.
		// The channel ID is the package name, the same ID notificationsEnabled looks up.
		int nImportance = NotificationManager.IMPORTANCE_HIGH;
		if (app.getIntFeature("NOTIFY.ImportanceLow") == 1)
			nImportance = NotificationManager.IMPORTANCE_DEFAULT;		
		String nDescription = app.getFeature("NOTIFY.ChannelDescription");
		if (nDescription == null) nDescription = "Get the latest app updates here!";
		
		app.logEvent("ACTION/NotificationChannelCreate/" + nId + "/" + nName + "/" + nImportance);

		NotificationChannel channel = new NotificationChannel(nId, nName, nImportance);
		channel.setDescription(nDescription);

		NotificationManager notificationManager =
				getSystemService(NotificationManager.class);
		// Creating a channel whose ID already exists only updates its name and description; the
		// importance the user set stays.
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Opens the system chooser with a plain-text ACTION_SEND, using message as the chooser title;
	 * any exception while starting it is printed and not rethrown.
	 */
	public void shareText(String text, String subject, String message)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(intent, message));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	/**
	 * True when ML is 1 and ML.Start is 0 or less, or the install-day count is 0 or less, or at
	 * least ML.Start days have passed. Example: ML.Start 3 with 1 day since install gives false;
	 * with 3 days it gives true.
	 */
	public boolean isWithinPromoWindow()
	{
		if (!(app.getIntFeature("ML") == 1))
			return false;
		
		int promoStart = app.getIntFeature("ML.Start");
		int daysSinceInstall = app.getDaysSinceInstall();

		if (promoStart <= 0)
			return true;
		
		if (daysSinceInstall <= 0 || daysSinceInstall >= promoStart)
			return true;
		
		return false;
	}

	/**
	 * Handles three cases. A premium user or ML other than 1 does nothing. An existing banner is
	 * moved into layout and reloaded on the calling thread, or left alone when layout is null.
	 * Otherwise, if a banner unit ID is known, a background thread builds the view and posts
	 * BannerLoadTask to the UI thread.
	 */
	public void loadBannerAd(final TableLayout layout)
	{
		if (app.isPremium())
			return;

		if (app.getIntFeature("ML") != 1)
			return;

		if (bannerView != null)
		{
			if (layout != null)
			{
				attachBannerTo(layout);

				if (this.bannerView != null)
				{
					AdRequest r = buildAdRequest();
					this.bannerView.loadAd(r);
				}
			}

			return;
		}

		if (app.bannerAdUnitId == null)
			return;

		// Set before the thread starts, so a getBannerHeight call made meanwhile knows to wait for
		// the view.
		initRequested = true;

		final BaseActivity host = this;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					initMobileAds();
					
					if (!initialized)
						return;

					bannerView = new AdView(host);
					bannerView.setAdSize(AdSize.BANNER);
					bannerView.setAdUnitId(app.bannerAdUnitId);
					bannerView.setAdListener(new BannerAdListener(host));

					int actualWidth = bannerView.getWidth();
					int actualHeight = bannerView.getHeight();
					
					// The size comes from the 320x50 dp banner converted to pixels, since the new
					// view has not been laid out yet.
					actualWidth = app.dpToPx(320);
					actualHeight = app.dpToPx(50);

					bannerHeight = actualHeight;

					float screenWidth = app.screenHeight;
					float scaleFactor = screenWidth / actualWidth;
					
					// Scale the banner to the screen unless it already nearly fits
					if (scaleFactor > 1 || scaleFactor < .95f)
					{
						bannerView.setScaleX(scaleFactor);
						bannerView.setScaleY(scaleFactor);

						// Example: a reference of 1080 px against a 960 px banner gives a factor
						// of 1.125, so the scale, minimum size and bannerHeight all grow by that
						// factor; a factor from 0.95 to 1 leaves the banner unscaled.
						actualHeight = (int) (scaleFactor * actualHeight);
						actualWidth = (int) (scaleFactor * actualWidth);

						bannerView.setMinimumHeight(actualHeight);
						bannerView.setMinimumWidth(actualWidth);

						bannerHeight = actualHeight;
					}

					try
					{
						android.widget.TableRow.LayoutParams lp;
						// The layout params carry the computed pixel size; if setting them fails,
						// the error is printed and the banner still goes on to load.
						lp = new TableRow.LayoutParams(actualWidth, actualHeight);

						bannerView.setLayoutParams(lp);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}

				// Attaching and loading touch views, so they run on the UI thread.
				host.runOnUiThread(new BannerLoadTask(host, layout, host));
			}
		}).start();
	}

	/**
	 * Starts the ads SDK while holding adLoadLock, so setup never overlaps a running load. It then
	 * preloads an interstitial only when ML.PopupOnDemand is 0; otherwise the load waits for
	 * showInterstitialIfLoaded.
	 */
	public void initAndLoadPopup()
	{
		if (!canShowPopup())
		{
			return;
		}

		try
		{
			adLoadLock.acquire();
		}
		catch (Exception ex)
		{
			adLoadLock.release();
		}

		try {
			initMobileAds();

			if (!initialized)
			{
				adLoadLock.release();
				return;
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// The permit must be released before loadInterstitialAd, which acquires the same
		// single-permit semaphore and would otherwise block forever.
		adLoadLock.release();

		if (app.getIntFeature("ML.PopupOnDemand") == 0)
			loadInterstitialAd();
	}
	
	/**
	 * Returns at once when already initialized. Otherwise it refreshes the ad unit IDs from
	 * config, picks personalization and starts the SDK. It returns true on every path that
	 * completes.
	 */
	public boolean initMobileAds()
	{
		String previous;
		
		if (initialized)
			return true;
			
		previous = app.bannerAdUnitId;
		// Config values replace the banner, popup and app-open ad unit IDs; a missing key keeps the
		// previous value.
		app.bannerAdUnitId = app.getFeature("ML.GAD.AdUnitID");
		if (app.bannerAdUnitId == null)
			app.bannerAdUnitId = previous;

		previous = app.popupAdUnitId;
		app.popupAdUnitId = app.getFeature("ML.GAD.AdUnitID.Popup");
		if (app.popupAdUnitId == null)
			app.popupAdUnitId = previous;
		
		previous = app.appOpenAdUnitId;
		app.appOpenAdUnitId = app.getFeature("ML.GAD.AdUnitID.PopupAppOpen");
		if (app.appOpenAdUnitId == null)
			app.appOpenAdUnitId = previous;

		// With ML.GAD.Test set to 1, all three IDs are replaced by fixed values, overriding the
		// config ones.
		if (app.getIntFeature("ML.GAD.Test") == 1)
		{
			app.bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
			app.popupAdUnitId = "ca-app-pub-3940256099942544/1033173712";
			app.appOpenAdUnitId = "ca-app-pub-3940256099942544/3419835294";			
		}

		initRequested = true;
		try
		{
			// Checked again under initLock, so concurrent callers initialize only once.
			initLock.acquire();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (initialized)
		{
			initLock.release();
			return true;
		}

		// Ads are non-personalized on the app's first run or when ML.GAD.TestGDPR is 1;
		// personalizedAds then feeds every later buildAdRequest.
		boolean nonPersonalized = app.firstRun;

		if (app.getIntFeature("ML.GAD.TestGDPR") == 1)
			nonPersonalized = true;

		if (nonPersonalized)
		{
			app.logEvent("ACTION/Ad/GAD/ConsentEEA");
			
			personalizedAds = false;
		}
		else
		{
			app.logEvent("ACTION/Ad/GAD/ConsentNotEEA");
			
			personalizedAds = true;
		}
		
		// initialized becomes true as soon as initialize is called; completion is reported
		// separately to AdInitListener.
		MobileAds.initialize(this, new AdInitListener(this));

		initialized = true;
		
		initLock.release();
		
		app.logEvent("ACTION/Ad/GAD/Init/" + MobileAds.getVersion());
		
		return this.initialized;
	}

	/**
	 * Chooses between an app-open ad and an interstitial. The app-open path runs only when
	 * ML.GAD.PopupAppOpen is 1, no popup was viewed on launch, no app-open interstitial has run,
	 * and the session is at most the cutoff in seconds old, 4 by default. Example: with cutoff 4,
	 * a session that began 3 seconds ago loads an app-open ad; one that began 6 seconds ago falls
	 * through to an interstitial.
	 */
	public void loadInterstitialAd()
	{
		boolean useAppOpen = false;
		int appOpenCutoff = 4;

		if (app.getIntFeature("ML.GAD.PopupAppOpen") == 1)
		{
			if (app.viewedPopupOnLaunch)
			{
				useAppOpen = false;
				app.logEvent("ACTION/AdInterstitialAppOpenCheck/No/viewedPopupOnLaunch");
			}
			else if (app.interstitialAppOpenRun)
			{
				useAppOpen = false;
				app.logEvent("ACTION/AdInterstitialAppOpenCheck/No/interstitialAppOpenRun");
			}
			else
			{
				appOpenCutoff = app.getIntFeature("ML.GAD.PopupAppOpenCutoff");
				if (appOpenCutoff <= 0)
					appOpenCutoff = 4;

				int nowTime = app.nowSeconds();

				if (nowTime - app.sessionStart <= appOpenCutoff)
				{
					useAppOpen = true;
					app.logEvent("ACTION/AdInterstitialAppOpenCheck/Yes/SessionStartedRecently");
					// The log bucket rounds elapsed seconds down to a multiple of ten, so 3
					// seconds becomes 0.
					app.logEvent("ACTION/AdInterstitialAppOpenCheck/Yes/SessionStartedRecently/" + (app.nowSeconds() - app.sessionStart) / 10 * 10);
				}
				else
				{
					useAppOpen = false;
					app.logEvent("ACTION/AdInterstitialAppOpenCheck/No/SessionStartedPastCutoff");
				}
			}
		}

		if (useAppOpen)
		{
			try
			{
				// A load call that succeeds leaves the permit held here; only the catch below
				// gives it back in this method, and AppOpenAdLoader receives this activity for the
				// outcome.
				adLoadLock.acquire();

				AdRequest adRequest = buildAdRequest();

				AppOpenAd.load(
						this,
						app.appOpenAdUnitId,
						adRequest,
						AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
						new AppOpenAdLoader(this, this));
			}
			catch (Exception e)
			{
				adLoadLock.release();
				e.printStackTrace();
			}

			// The app-open path returns without touching interstitialAd.
			return;
		}

		// An interstitial that is loaded but not yet shown is kept instead of requesting another.
		if (interstitialAd != null)
			return;

		try
		{
			adLoadLock.acquire();

			AdRequest adRequest = buildAdRequest();

			// The permit taken just above is given back in onAdLoaded or onAdFailedToLoad, or below
			// when the load call throws, so an acquire-then-release elsewhere waits until this load
			// has ended.
			InterstitialAd.load(this, app.popupAdUnitId, adRequest, new ActivityCallbacks()
			{
				@Override
				public void onAdLoaded(InterstitialAd ad)
				{
					interstitialAd = ad;
					app.logEvent("ACTION/AdInterstitialLoad");

					adLoadLock.release();

					ad.setFullScreenContentCallback(new InterstitialAdCallback(this));

					// This runs after the release above, which must come first because
					// showInterstitialIfLoaded acquires the same permit. With ML.PopupOnDemand 1,
					// the ad is shown as soon as it arrives.
					if (app.getIntFeature("ML.PopupOnDemand") == 1)
						showInterstitialIfLoaded();
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError)
				{
					interstitialAd = null;
					app.logEvent("ACTION/AdInterstitialError");
					app.logEvent("ACTION/Ad/GAD/AdInterstitialError");
					app.logEvent("ACTION/Ad/GAD/AdInterstitialLoadFail/" + adError.getMessage());

					adLoadLock.release();
					
					// false tells recordPopupLoadError this was a regular interstitial, not an
					// app-open ad.
					recordPopupLoadError(false);
				}
			});
		} catch (Exception ex) {
			adLoadLock.release();
			app.logEvent("ACTION/AdInterstitialLoadCrash");
			ex.printStackTrace();
		}
	}

	/**
	 * Picks one self-promotion entry from config slots PUB.LocalAds0 to PUB.LocalAds10 and shows
	 * it as a dialog. It returns true once a dialog was built, even if showing it failed. Slots
	 * are tried in order. A slot that passes its per-URL click, view and interval limits is taken
	 * when its weight beats a fresh random number in [0,1): weight 1 always wins, and 0.3 wins
	 * about 30% of the time.
	 */
	public boolean showLocalAdDialog(boolean finishAfter)
	{
		// Hit counts are stored as a JSON object keyed by URL; unreadable data leaves lc null,
		// which skips the limit checks below.
		String localAdsHits = app.prefs.getString("LocalAdsHits", "{}");
		JSONObject lc = null;

		try
		{
			JSONTokener tokener = new JSONTokener(localAdsHits);

			lc = (JSONObject) tokener.nextValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String key;
		JSONObject item = null;

		int viewsLimit = app.getIntFeature("PUB.LocalAdsViewsLimit");
		int clicksLimit = app.getIntFeature("PUB.LocalAdsClicksLimit");
		int intervalSeconds = app.getIntFeature("PUB.LocalAdsIntervalSeconds");
		
		int slot = 0;

		for (slot = 0; slot <= 10; slot++)
		{
			key = "PUB.LocalAds" + slot;
			String s = app.getFeature(key);
			if (s != null)
			{
				item = new JSONObject();
				
				// URL, title, message and weight, separated by tabs
				String[] parts = s.split("\t", 4);
				
				String url = parts[0];
				
				// Only market, http and https URLs are accepted; any other slot is skipped.
				if (!url.matches("^(market|http|https)://.*$"))
					continue;

				if (lc != null)
				{
					// optString gives an empty string for an unknown URL, which fails the pattern
					// and keeps the zero defaults.
					String h = lc.optString(url);

					String[] hc = new String[3];
					
					hc[0] = "0";
					hc[1] = "0";
					hc[2] = "0";
					
					if (h != null && h.matches("^[0-9]+:[0-9]+:[0-9]+$"))
					{
						try {
							hc = h.split(":");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					int clicks = Integer.parseInt(hc[0]);
					int views = Integer.parseInt(hc[1]);
					int lastTime = Integer.parseInt(hc[2]);

					// A limit of 0 skips the slot here, because the counts start at 0.
					if (clicks >= clicksLimit)
						continue;

					if (views >= viewsLimit)
						continue;
					
					// Example: a last view at 1000 with a 3600-second interval hides the slot
					// until nowSeconds reaches 4600.
					if (lastTime + intervalSeconds > app.nowSeconds())
						continue;
				}

				try {
					item.put("URL", url);
					// With fewer than four fields, the missing index throws and the catch skips
					// the slot.
					item.put("Title", parts[1]);
					item.put("Main", parts[2]);
					item.put("Weight", parts[3]);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					continue;
				}

				double r = Math.random();
				
				// A non-numeric weight gives NaN, which never beats r, so that slot is never
				// chosen.
				if (item.optDouble("Weight") > r)
					break;
			}
		}

		// Ending the loop without a break leaves slot at 11, so nothing is chosen.
		if (slot > 10)
			item = null;

		// An entry with both title and message empty is not shown.
		if (item == null || (item.optString("Title").length() == 0 && item.optString("Main").length() == 0))
			item = null;

		if (item == null)
			return false;

		final String url = item.optString("URL");
		// This colon-joined form of the URL is used only in log event names.
		final String shortUrl = url.replaceAll("://", ":");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(item.optString("Title"));
		alertDialogBuilder.setMessage(item.optString("Main"));

		alertDialogBuilder.setInverseBackgroundForced(true);

		final BaseActivity host = this;
				
		alertDialogBuilder.setPositiveButton(app.getFeature("PUB.LocalAdsYesButton"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					// A click is recorded before the URL opens. With finishAfter,
					// host.onBackPressed reaches AppExit.exit either way, because the callers in
					// onBackPressed set localAdShown once the dialog is shown.
					host.recordLocalAdHit(url, true, false);
					
					// Clearing the flag keeps the next onPause from skipping its log upload.
					bonusAppLaunched = false;
					
					app.logEvent("ACTION/LocalAds/Yes");
					app.logEvent("ACTION/LocalAds/" + shortUrl + "/Yes");

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
					
					if (finishAfter)
						host.onBackPressed();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		alertDialogBuilder.setNegativeButton(app.getFeature("PUB.LocalAdsNoButton"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				app.logEvent("ACTION/LocalAds/No");
				app.logEvent("ACTION/LocalAds/" + shortUrl + "/No");

				if (finishAfter)
					host.onBackPressed();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		try
		{
			alertDialog.show();
			
			// A view is counted only after show succeeds.
			recordLocalAdHit(url, false, true);
			
			app.logEvent("ACTION/LocalAds/View");
			app.logEvent("ACTION/LocalAds/" + shortUrl + "/View");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 

		return true;
	}
	
	/**
	 * With popups on demand and a timer set, stores the accumulated popup time as ten seconds
	 * short of the timer, so a retry comes after about ten more counted seconds instead of a full
	 * timer. Example: ML.PopupTimer 120 stores 110 and resets PopupTimeLast to now.
	 */
	public void recordPopupLoadError(boolean appOpen)
	{
		int popupTimer = app.getIntFeature("ML.PopupTimer");
		String adType = appOpen ? "AppOpen" : "";
		
		if (app.getIntFeature("ML.PopupOnDemand") == 1 && popupTimer > 0)
		{
			app.logEvent("ACTION/AdInterstitial" + adType + "LoadErrorPopupTimeRestore/" + (popupTimer - 10));
			
			app.prefsEditor.putInt("PopupTimeTotal", popupTimer - 10);
			app.prefsEditor.putInt("PopupTimeLast", app.nowSeconds());
			app.prefsEditor.commit();
		}
	}

	/**
	 * Adds a page view and active seconds toward the popup thresholds and, once they are reached,
	 * prepares the popup on a background thread. It returns false on every path; the rest of the
	 * work goes on in PopupCounterResetTask, posted from that thread.
	 */
	public boolean shouldShowPopup()
	{
		if (!canShowPopup())
			return false;
		
		int pagesLimit = app.getIntFeature("ML.PopupPages");
		int time = app.getIntFeature("ML.PopupTimer");
		
		int minimumTime = app.getIntFeature("ML.PopupMinimumTime");

		// With neither a page limit nor a timer configured, nothing is counted.
		if (pagesLimit <= 0 && time <= 0)
			return false;
		
		int lastActive = app.prefs.getInt("PopupPagesLastTime", app.installTime);
		int returnInterval = app.getIntFeature("ML.PopupPagesReturnInterval");
		
		if (returnInterval <= 0)
			returnInterval = 80000;
		
		// After a long absence use the "return" thresholds, or half the usual ones
		if (lastActive + returnInterval < app.nowSeconds())
		{
			if (pagesLimit > 0)
			{
				int pagesReturn = app.getIntFeature("ML.PopupPagesReturn");
				
				if (pagesReturn <= 0)
				{
					// Example: ML.PopupPages 6 with no return value becomes 3, and ML.PopupTimer 1
					// halves to 0 and is raised back to 1.
					pagesLimit = pagesLimit / 2;
				}
				else
					pagesLimit = pagesReturn;
			}

			if (time > 0)
			{
				int timerReturn = app.getIntFeature("ML.PopupTimerReturn");
				
				if (timerReturn <= 0)
				{
					time = time / 2;
					
					if (time == 0)
						time = 1;
				}
				else
					time = timerReturn;
			}			
		}
		
		int pagesCount = 0;

		if (pagesLimit > 0)
		{
			// While a page limit is active, the page counter is raised and saved on every call,
			// whether or not the popup fires.
			pagesCount = app.prefs.getInt("PopupPagesCount", 0);
		
			if (pagesCount < 0)
				pagesCount = 0;
			
			pagesCount++;
	
			app.prefsEditor.putInt("PopupPagesCount", pagesCount);
			app.prefsEditor.commit();
		}

		int timeTotal = 0;
		
		if (time > 0)
		{
			if (app.getIntFeature("ML.PopupTimer") == 0)
			{
				timeTotal = 0;
			}
			else
			{
				timeTotal = app.prefs.getInt("PopupTimeTotal", 0);
				int lastTime = app.prefs.getInt("PopupTimeLast", 0);
				
				if (timeTotal < 0)
					timeTotal = 0;
				
				int now = app.nowSeconds();

				// A clock that moved backwards resets the reference to now, and a missing last
				// time falls back to the session start.
				if (now < lastTime)
					lastTime = now;
				else if (lastTime == 0)
					lastTime = app.sessionStart;

				// Credit at most 35 seconds for a single gap between pages
				if (now > lastTime + 35)
				{
					// Example: a 100-second gap logs (100/35+1)*35 = 105, and lastTime moves to
					// now minus 35, so only 35 seconds are credited.
					int total = ((now - lastTime) / 35 + 1) * 35;
					
					lastTime = now - 35;
					
					if (total > 300)
						total = 300;
					
					app.logEvent("ACTION/AdIncrementPopupTimeLimit/35");
					app.logEvent("ACTION/AdIncrementPopupTimeLimitExceed/" + total);
				}

				int elapsed = now - lastTime;
				
				// Each call credits at least one second.
				if (elapsed < 1)
					elapsed = 1;
				
				timeTotal = timeTotal + elapsed;
				
				app.prefsEditor.putInt("PopupTimeTotal", timeTotal);		
				app.prefsEditor.putInt("PopupTimeLast", now);
				app.prefsEditor.commit();
			}
		}

		boolean itemHit = false;

		// When a timer is active it alone decides; the page count matters only when there is no
		// timer.
		if (time > 0)
		{
			if (timeTotal >= time)
				itemHit = true;
		}
		else				
		{
			if (pagesLimit > 0 && pagesCount >= pagesLimit)
				itemHit = true;
		}

		// minimumTime blocks popups within that many seconds of lastActive, but only when
		// lastActive lies within a day on either side of now, so stale or future-dated values are
		// ignored.
		if (minimumTime > 0 && app.nowSeconds() - lastActive < minimumTime && lastActive > app.nowSeconds() - 24 * 60 * 60 && lastActive < app.nowSeconds() + 24 * 60 * 60)
		{
			app.logEvent("ACTION/AdInterstitialMinimumTimeSkip");
			return false;
		}

		if (!itemHit)
			return false;
		
		BaseActivity host = this;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					// Runs off the UI thread, since initAndLoadPopup and the acquire below can
					// block.
					initAndLoadPopup();
					
					// Wait for any pending ad load to finish
					adLoadLock.acquire();
					adLoadLock.release();
					
					runOnUiThread(new PopupCounterResetTask(host, host));
					
					if (!app.firstPopupLogged)
					{	
						app.firstPopupLogged = true;

						int elapsed = app.nowSeconds() - app.sessionStart;
						
						// Round down to a power of two for the log bucket
						if (elapsed < 0)
							elapsed = 0;
						else
							elapsed = (int) Math.pow(2, (int) (Math.log((elapsed + 1) * 1.) / Math.log(2)));
						
						app.logEvent("ACTION/AdInterstitialFirst/" + String.format("%04d", elapsed));
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					
					app.logEvent("ACTION/AdInterstitialCrash");
					app.logEvent("WARN/AdInterstitialCrash");
				}
			}
		}).start();
		
		return false;
	}
	
	/**
	 * Waits for any running load, then shows and drops a loaded interstitial and returns true.
	 * With none loaded, it starts a load and returns true only in on-demand mode, where onAdLoaded
	 * shows the ad when it arrives.
	 */
	public boolean showInterstitialIfLoaded()
	{
		try
		{
			adLoadLock.acquire();
			adLoadLock.release();

			if (interstitialAd != null)
			{
				interstitialAd.show(this);
				// An InterstitialAd object can be shown only once, so the reference is dropped
				// after showing it.
				interstitialAd = null;

				return true;
			}
			else
			{
				loadInterstitialAd();
				
				if (app.getIntFeature("ML.PopupOnDemand") == 1)
				{
					return true;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Removes the banner from any earlier parent first, since a view that has a parent cannot be
	 * added to another; with no banner unit ID it stays detached.
	 */
	public void attachBannerTo(TableLayout linearLayout)
	{
		if (bannerView == null)
			return;

		ViewGroup p = (ViewGroup)bannerView.getParent();
		if (p != null)
		{
			p.removeView(bannerView);
		}

		if (app.bannerAdUnitId == null)
		{
			return;
		}

		linearLayout.setVisibility(View.VISIBLE);

		linearLayout.addView(bannerView);
	}
	
	/**
	 * Opens BonusAppsActivity when the usage level is at least 30, PUB.BonusApps is 1 with the
	 * on-exit or on-launch flag set, fewer views than the limit (default 2) have happened, and
	 * more than the interval (default three days) has passed. onLaunch only changes the log name.
	 */
	public boolean showBonusApps(boolean onLaunch)
	{
		if (app.getUsageLevel() < 30)
			return false;
		
		if (app.getIntFeature("PUB.BonusApps") == 1 && (app.getIntFeature("PUB.BonusAppsOnExit") == 1 || app.getIntFeature("PUB.BonusAppsOnLaunch") == 1))
		{
			if (app.getIntFeature("PUB.BonusAppsUpdateReset") == 1)
			{
				int resetTime;
				resetTime = app.prefs.getInt("BonusAppsOnce", 0);
				
				if (app.buildNumber != resetTime)
				{
					// BonusAppsOnce stores the build whose count is current, so the view count
					// resets once for each new build number.
					app.prefsEditor.putInt("BonusAppsOnce", app.buildNumber).commit();
					app.prefsEditor.putInt("BonusAppsViews", 0).commit();
				}
			}
			
			int viewsCount;
			viewsCount = app.prefs.getInt("BonusAppsViews", 0);
			
			int viewsLimit = app.getIntFeature("PUB.BonusAppsViewsLimit");
			
			if (viewsLimit == 0)
				viewsLimit = 2;
			
			if (viewsCount >= viewsLimit)
				return false;

			int lastTime = app.prefs.getInt("BonusAppsLastTime", 0);
			int intervalSeconds = app.getIntFeature("PUB.BonusAppsIntervalSeconds");

			if (intervalSeconds == 0)
				intervalSeconds = 3 * 24 * 60 * 60;

			// Shown only once more than intervalSeconds have passed since the last view.
			if (lastTime + intervalSeconds >= app.nowSeconds())
				return false;
						
			viewsCount++;
			
			app.prefsEditor.putInt("BonusAppsViews", viewsCount).commit();
			app.prefsEditor.putInt("BonusAppsLastTime", app.nowSeconds()).commit();
			
			// Marks the launch so the next onPause skips its log upload.
			bonusAppLaunched = true;
			
			app.logEvent("ACTION/BonusApps" + (onLaunch ? "OnLaunch" : "OnExit") + "/" + viewsCount);

			Intent intent = new Intent(this, BonusAppsActivity.class);
			this.startActivityForResult(intent, 0);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds one click, one view, or both to the URL's stored counters and stamps the current time.
	 * Counts outside 0 to 100 restart at 0 before the increment. Example: a stored 2:5:t with av
	 * true becomes 2:6 followed by the current time.
	 */
	public void recordLocalAdHit(String targetUrl, boolean ac, boolean av)
	{
		if (targetUrl == null)
			return;

		String localAdsHits = app.prefs.getString("LocalAdsHits", "{}");
		JSONObject lc = null;

		try
		{
			JSONTokener tokener = new JSONTokener(localAdsHits);

			lc = (JSONObject) tokener.nextValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Stored per URL as "clicks:views:lastTime"
		String h = lc.optString(targetUrl);

		String hits = "0:0:0";
		String[] hc = new String[3];
		
		hc[0] = "0";
		hc[1] = "0";
		hc[2] = "0";
		
		if (h != null && h.matches("^[0-9]+:[0-9]+:[0-9]+$"))
		{
			try {
				hc = h.split(":");
				if (hc[1] == null)
					hc = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		int clicks = Integer.parseInt(hc[0]);
		int views = Integer.parseInt(hc[1]);
		
		if (clicks < 0 || clicks > 100)
			clicks = 0;
		
		if (views < 0 || views > 100)
			views = 0;
		
		if (ac)
			clicks++;
		if (av)
			views++;
		
		// The third field, the time of this hit, is what the interval check in showLocalAdDialog
		// reads.
		hits = clicks + ":" + views + ":" + app.nowSeconds();
		
		try {
			lc.put(targetUrl, hits);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		app.prefsEditor.putString("LocalAdsHits", lc.toString());
		app.prefsEditor.commit();
	}

	/**
	 * GONE hides the banner and also frees its layout space, while the view stays alive for later
	 * use.
	 */
	public void hideBanner()
	{
		View bv = getBannerView();

		if (bv != null)
		{
			bv.setVisibility(View.GONE);
		}
	}

	/**
	 * Records this activity in AppExit.front, then, for a non-premium user with backPressEnabled,
	 * may show a dialog instead of exiting. The invite dialog shows once ever, at least 15 seconds
	 * after install, when SHARE.AllOnBack is 1. Otherwise a local ad may show at most once per
	 * PUB.LocalAdsUseInterval seconds, 600 by default. A shown dialog uses up this press.
	 */
	@Override
	public void onBackPressed()
	{
		AppExit.front = new WeakReference<Activity>(this);
		if (this.backPressEnabled && !app.isPremium())
		{
			if (this.localAdShown)
			{
				// A press after a dialog was shown exits directly.
				exiting = true;
				AppExit.exit();
				return;
			}

			boolean shown = false;
			int lastActiveSeconds = app.localAdLastTime;

			if (!shown && app.nowSeconds() - app.installTime >= 15 && app.getIntFeature("SHARE.AllOnBack") == 1 && app.prefs.getInt("tryInviteAll", 0) == 0)
			{
				try {
					showInviteAllDialog();

					app.prefsEditor.putInt("tryInviteAll", 1);
					app.prefsEditor.commit();

					shown = true;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (shown)
			{
				localAdShown = true;
			}
			else
			{
				int localAdsInterval = app.getIntFeature("PUB.LocalAdsUseInterval");
				if (localAdsInterval == 0)
					localAdsInterval = 10 * 60;

				// Example: with the default 600 seconds, a last attempt at 1000 allows the next
				// one from nowSeconds 1600.
				if (app.nowSeconds() - lastActiveSeconds >= localAdsInterval)
				{
					// Keeps local-ad attempts at least localAdsInterval seconds apart.
					app.localAdLastTime = app.nowSeconds();

					// The time is kept both in memory and in the LocalAdLastTime preference.
					app.prefsEditor.putInt("LocalAdLastTime", app.nowSeconds()).commit();

					// Both settings show the same kind of dialog; Post is tried only when Pre is
					// off or showed nothing.
					if (app.getIntFeature("PUB.LocalAdsOnExitPre") == 1)
					{
						shown = showLocalAdDialog(true);
						if (shown)
							localAdShown = true;
					}

					if (!shown)
					{
						if (app.getIntFeature("PUB.LocalAdsOnExitPost") == 1)
						{
							shown = showLocalAdDialog(true);
							if (shown)
								localAdShown = true;
						}
					}
				}
			}

			// A dialog shown on this press keeps the activity open; otherwise the press falls
			// through to exit.
			if (localAdShown)
				return;
		}
		
		exiting = true;
		
		app.logEvent("app_backexit");
		
		AppExit.exit();
	}

	/**
	 * Resets every flag and creates both single-permit semaphores. Preferences and their editor
	 * live on the application object and are created only when absent, so every activity shares
	 * one editor.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localAdShown = false;
		backPressEnabled = false;
		bonusAppLaunched = false;
		
		exiting = false;

		initRequested = false;
		initialized = false;

		new ReentrantReadWriteLock();
		initLock = new Semaphore(1);

		personalizedAds = false;
		adLoadLock = new Semaphore(1);

		bannerHeight = 0;
		pendingShareUri = null;
		
		// The application context is cast, so the app's application class must be MainApplication
		// or a ClassCastException follows.
		this.app = ((MainApplication) getApplicationContext());

		if (this.app.prefs == null)
			this.app.prefs = PreferenceManager.getDefaultSharedPreferences(this.app);

		if (this.app.prefsEditor == null)
			this.app.prefsEditor = this.app.prefs.edit();
	}

	@Override
	public void onDestroy()
	{
		if (bannerView != null)
		{
			// Releases the AdView's resources before the activity is torn down.
			bannerView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		app.logEvent("app_pause");
		// Uploads the buffered event log on a new thread when tracking is on and this pause did
		// not come from a bonus-apps launch.
		if (app.trackingEnabled)
		{
			if (this.bonusAppLaunched)
			{
				// A bonus-apps launch skips one upload and clears the flag.
				this.bonusAppLaunched = false;
			}
			else
			{
				try {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try
							{
								Thread.sleep(100);
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}

							// Events logged during the 100 ms sleep are included, since the buffer
							// is read after it.
							if (!app.trackingEnabled)
								return;

							String logBuffer = app.logBuffer;

							if (logBuffer == null || logBuffer.length() == 0)
								return;

							// The target is AN.MY.URL, or else the CDN URL plus /stats; with
							// neither, or with no config name, the buffer is kept for a later
							// pause.
							String logUrl = app.getFeature("AN.MY.URL");

							if (logUrl == null && app.cdnUrl != null)
								logUrl = app.cdnUrl + "/stats";

							if (logUrl == null)
								return;

							if (app.configName == null)
								return;

							try
							{
								String logData = null;

								String uniqueId = app.getUuid();
								// Takes the first 16 characters of md5Hex over a random UUID, the
								// session start and two random numbers, so each upload gets a new
								// ID.
								String sessionId = MainApplication.md5Hex(UUID.randomUUID().toString() + "--" + app.sessionStart + "--" + Math.random() + Math.random()).substring(0, 16);

								// Read again after the checks, so anything appended since then is
								// sent too.
								logBuffer = app.logBuffer;

								String logText;
								int maxLength = app.getIntFeature("AN.MY.MaxLength");
								// A configured maximum below 1000 falls back to 16000, and the
								// text is cut to 100 characters under the maximum; the default
								// keeps the first 15900 characters.
								if (maxLength < 1000)
									maxLength = 16000;

								if (logBuffer.length() > maxLength - 100)
									logText = logBuffer.substring(0, maxLength - 100);
								else
									logText = logBuffer;

								byte[] text = logText.getBytes();

								ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
								GZIPOutputStream gzipOutStream = new GZIPOutputStream(new BufferedOutputStream(byteOutStream));

								try {
									gzipOutStream.write(text);
								}
								finally {
									// Closing the GZIP stream writes its trailer and flushes the
									// buffered stream, so toByteArray must come after it.
									gzipOutStream.close();
								}

								byte[] compressedBytes = byteOutStream.toByteArray();

								// Base64.DEFAULT inserts line breaks, which the URL encoding below
								// escapes along with the other reserved characters.
								byte[] compressedEncoded = Base64.encode(compressedBytes, Base64.DEFAULT);

								String logEncoded = new String(compressedEncoded);

								logEncoded = URLEncoder.encode(logEncoded, "UTF-8");
								// URLEncoder writes spaces as plus signs, which are replaced with
								// %20 here.
								logEncoded = logEncoded.replace("+", "%20");

								logData =
										logUrl +
										"?cfg=" + app.configName +
										"&sid=" + sessionId +
										"&daycode=" + uniqueId +
										"&time=" + app.activeSeconds +
										"&install=" + app.getInstallDate() +
										"&events=" + app.eventCount +
										"&aidb=" + (app.debugMode ? 1 : 0) +
										"&ccs=" + app.simCountry +
										"&ccn=" + app.networkCountry +
										"&ccl=" + app.localeCountry +
										"&age=" + app.getAgeBucket() +
										"&version=" + app.buildNumber +
										"&data=" + logEncoded;

								// The buffer and counters reset as soon as the URL is built; the
								// request itself is sent by FetchTextTask.
								app.logBuffer = "";
								app.eventCount = 0;

								app.activeSeconds = 0;
								app.lastEventTime = app.nowSeconds();

								app.new FetchTextTask().execute(new String[]{logData});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

					thread.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		app.logEvent("app_resume");
		bonusAppLaunched = false;
		
		if (pendingShareUri != null)
		{
			// Removes a temporary shared-image URI left from an earlier share and logs the row
			// count the resolver returns.
			int del = this.getContentResolver().delete(pendingShareUri, null, null);
			app.logEvent("ACTION/ShareImage/TempDelete/" + del);
			pendingShareUri = null;
		}
	}
	
	/**
	 * Looks up the channel whose ID is the package name; if it is missing, tries once to create it
	 * and looks again. Returns false only for a missing channel or IMPORTANCE_NONE, so it reflects
	 * this channel's setting rather than an app-wide switch.
	 */
	public boolean notificationsEnabled()
	{
		NotificationManager notificationManager;
		
		String channelId = this.getPackageName();
		
		if (channelId == null || channelId.length() == 0)
			return false;
		
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationChannel channel;
		
		channel = notificationManager.getNotificationChannel(channelId);
				
		if (channel == null)
		{
			try {
				createNotificationChannel();
			}
			catch (Exception ex) {
				app.logEvent("WARN/CreateNotificationChannelFail");
				ex.printStackTrace();
			}
			
			channel = notificationManager.getNotificationChannel(channelId);

			if (channel == null)
			{
				app.logEvent("WARN/CreateNotificationChannelNone");
				
				return false;
			}
		}
		
		int imp = channel.getImportance();
		
		app.logEvent("ACTION/NotificationChannel/Importance/" + imp);

		app.logEvent("ACTION/NotificationsType/" + imp);
		
		if (imp == NotificationManager.IMPORTANCE_NONE)
			return false;
		
		return true;
	}

	public View getBannerView()
	{

		if (this.bannerView != null)
		{
			return this.bannerView;
		}

		return null;

	}

	/**
	 * Returns the pixel height to reserve for the banner: the computed bannerHeight, else the
	 * view's laid-out height, else 0 for premium users, else 50 dp inside the promo window, else
	 * 0. Example: at density 2.0 inside the promo window with no banner, the result is 100.
	 */
	public int getBannerHeight()
	{
		// Give a pending banner creation up to a second to finish
		if (!app.isPremium() && !initialized && initRequested)
		{
			for (int i = 0; i < 10; i++)
			{
				if (getBannerView() != null)
					break;

				try
				{
					Thread.sleep(100);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		int h = 0;

		if (bannerHeight > 0)
			h = bannerHeight;
		else if (bannerView != null)
			h = bannerView.getHeight();
		else if (app.isPremium())
			h = 0;
		else if (isWithinPromoWindow())
		{
			h = (int) (50 * app.density);
		}

		return h;
	}

	/**
	 * Always uses the simple share; SHARE.All only adds a log event.
	 */
	public void shareApp()
	{		
		app.logEvent("ACTION/ShareAppMain");
		
		if (app.getIntFeature("SHARE.All") == 1)
		{
			app.getIntFeature("SHARE.All");
			app.logEvent("ACTION/ShareAppAllErrorContacts");
		}
		
		shareAppDo(false);
	}
	
	/**
	 * all only changes the log name; the text is built from NAME, empty when missing, and
	 * SHARE.URL.
	 */
	public final void shareAppDo(boolean all)
	{		
		String appName;
		
		String title = "";
		String subject = "";

		appName = app.getFeature("NAME");
		if (appName == null)
			appName = "";

		app.logEvent("ACTION/ShareAppDo" + (all ? "All" : "Simple"));
		
		title = "Love this " + appName + " app!  Download it now: " + app.getFeature("SHARE.URL");
		subject = appName + "!";

		shareText(title, subject, "Share " + appName + "!");		
	}

	/**
	 * Shows an invite dialog worded from config, whose Yes runs the simple share. A failure to
	 * show is printed here and does not reach the caller, so onBackPressed still counts the invite
	 * as done.
	 */
	public final void showInviteAllDialog()
	{
		app.getIntFeature("SHARE.All");
		app.logEvent("ACTION/ShareAppAllMaybe");

		String title = app.getFeature("SHARE.AllTitle");
		String buttonYes = app.getFeature("SHARE.AllButtonYes");
		app.getFeature("SHARE.AllButtonAll");
		String buttonNo = app.getFeature("SHARE.AllButtonNo");

		String body = app.getFeature("NAME");
		String bodyMore = app.getFeature("SHARE.AllBody");

		if (title == null)
			title = "Invite Friends";

		if (buttonYes == null)
			buttonYes = "Yes";

		if (buttonNo == null)
			buttonNo = "No";

		if (body == null)
			body = "";

		if (bodyMore == null)
			bodyMore = "Invite your Friends to Download %N now!";

		// %N stands for the app name
		body = bodyMore.replace("%N", body);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(body);

		alertDialogBuilder.setInverseBackgroundForced(true);
		
		alertDialogBuilder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				app.logEvent("ACTION/ShareAppAll/Yes");
				shareAppDo(false);
			}
		});

		alertDialogBuilder.setNegativeButton(buttonNo, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				app.logEvent("ACTION/ShareAppAll/No");
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		try
		{
			alertDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
