/*
 * Loads a categories JSON document from a configured CDN on a background task and turns it into
 * the main screen: the action bar, the browse buttons and a list of category names. refreshContent
 * starts LoadCategoriesTask, whose worker step fills categoriesData and whose UI-thread step
 * either shows a network error or wires every listener, fills the list, handles a launch from a
 * local notification and may start the notification-prompt thread. categoriesData is the shared
 * state: updateIfLoaded, loadCategoryList and getScheduleEntry all read it, and resetContent
 * clears it. getScheduledNotificationContentOfTheDay builds alarm entries from that document's
 * "otd" and "otm" sections.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;


import app.collection.listeners.BodyClickListener;
import app.collection.listeners.BonusAppsClickListener;
import app.collection.listeners.BonusAppsOpenListener;
import app.collection.listeners.CategoriesClickListener;
import app.collection.listeners.CollectionActivityClickListener;
import app.collection.listeners.CollectionActivityTapListener;
import app.collection.listeners.ColorsClickListener;
import app.collection.listeners.FavoritesClickListener;
import app.collection.listeners.FavoritesOpenListener;
import app.collection.listeners.QuotesNotificationScheduler;
import app.collection.listeners.QuotesScheduleClickListener;
import app.collection.listeners.QuotesScheduleListener;
import app.collection.listeners.ReloadClickListener;
import app.collection.listeners.ReloadTapListener;
import app.collection.listeners.ShareClickListener;
import app.collection.listeners.ShareOpenListener;
import app.collection.listeners.TopicClickListener;
import app.collection.listeners.UnlockProClickListener;
import app.collection.listeners.UpgradeClickListener;
import app.collection.listeners.UpgradeDeclineListener;

import com.zalvonex.bible.R;
import com.zalvonex.main.MainActivity;
import com.zalvonex.main.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends MainActivity {
/**
 * Passed as the last argument of both fetchJson calls in LoadCategoriesTask.
 */
public static final int DEFAULT_INT = 0;

public TextView emptyView;
/**
 * Null until a fetch succeeds and again after resetContent. The worker thread writes it and UI
 * code reads it. Keys read from it are "titles", "colors", "body", "otd", "otm" and whatever list
 * type loadCategoryList is given.
 */
public JSONObject categoriesData;
/**
 * Maps each display title back to its raw category key. loadCategoryList rebuilds it on every
 * call, and it stays null when the document has no "titles" object. If two keys share a title, the
 * later key wins.
 */
public JSONObject titleMap;
/**
 * Stays null until the first successful load points it at the unlock text view, so updateProLabel
 * changes no text before then.
 */
public TextView proLabel;
public ProgressBar progressBar;
public ListView categoryList;
public Button browseColorsButton,browseBodyButton,browseCategoryButton;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);    
		setContentView(R.layout.main);
		categoryList = (ListView) findViewById(R.id.category_list);
 
		// Each feature value is optional: a null leaves the text or colour from the layout as it
		// is.
		String title=app.getFeature("VIEW.Title");
		if (title!=null){
			TextView tv=(TextView)findViewById(R.id.main_title);
			tv.setText(title);
			app.scaleTextView(tv);
		}
		{
			String bgcolor=app.getFeature("VIEW.ActionBarColor");
			if (bgcolor!=null) {
				try {
					// Long.decode accepts forms such as "0xFF336699" or "#FF336699". That value is
					// 4281558681, which is too large for an int, but the cast keeps its low 32
					// bits, which are exactly the ARGB colour. A parse failure is printed, and
					// both actionBarColor and the bar keep their previous colour.
					long colorLong = Long.decode(bgcolor);
					app.actionBarColor = (int)colorLong;
					TableLayout tl=(TableLayout)findViewById(R.id.main_action_bar);
					tl.setBackgroundColor(app.actionBarColor);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		progressBar=(ProgressBar) findViewById(R.id.progress);
		progressBar.setIndeterminate(true);
		emptyView=(TextView)findViewById(R.id.empty_list_view);
		app.scaleTextView(emptyView);
		categoryList.setEmptyView(emptyView);
		browseColorsButton=(Button)findViewById(R.id.button_browse_colors);
		browseBodyButton=(Button)findViewById(R.id.button_browse_body);
		browseCategoryButton=(Button)findViewById(R.id.button_browse_category);
		// The colour and body buttons stay hidden until onPostExecute finds at least three entries
		// for them.
		browseColorsButton.setVisibility(View.GONE);
		browseBodyButton.setVisibility(View.GONE);
		Button buttonBuyNow = (Button) findViewById(R.id.button_buy_now);
		buttonBuyNow.setOnClickListener(new UnlockProClickListener(CollectionActivity.this));
		String browseColorsButtonText=app.getFeature("GALLERY.BrowseColorsName");
		String browseCategoryButtonText=app.getFeature("GALLERY.BrowseCategoriesName");
		String browseBodyButtonText=app.getFeature("GALLERY.BrowseBodyName");
		if (browseColorsButtonText!=null) {
			browseColorsButton.setText(browseColorsButtonText);
		}
		if (browseCategoryButtonText!=null) {
			browseCategoryButton.setText(browseCategoryButtonText);
		}
		if (browseBodyButtonText!=null) {
			browseBodyButton.setText(browseBodyButtonText);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Does nothing until categoriesData has loaded, because the override below returns early.
		updateIfLoaded();
		if (app.isPremium()) {
			updateProLabel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
		loadBannerAd(null);
		// A fresh task is created on each refresh because an AsyncTask instance can run only once.
		new LoadCategoriesTask().execute();
	}

	/**
	 * Updates the view only once the categories have been loaded.
	 */
	@Override
	public void updateIfLoaded()
	{
	   // Keeps the base update from running against views that no data has filled yet.
	   if (categoriesData == null) {
	     return;
	   }
	   super.updateIfLoaded();
	}

	/**
	 * Clears the category list and shows the loading state again.
	 */
	@Override
	public void resetContent() {
		// Restores the loading state. Clearing categoriesData makes updateIfLoaded a no-op until
		// the next load succeeds.
		categoryList.setEmptyView(emptyView);
		categoryList.setAdapter(null);
		progressBar.setIndeterminate(true);
		emptyView.setText("Loading...");
		categoriesData = null;
		findViewById(R.id.progress_section).setVisibility(View.VISIBLE);
		super.resetContent();
	}


	public class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
		// automatically done on worker thread (separate from UI thread)
		@Override
		public Void doInBackground(final Void ... args) {
			try {
				final String url=app.getFeature("CDN.URL") ;
				final String dirPrefix=app.getFeature("CDN.DirectoryPrefix") ;
				// Without CDN.URL, categoriesData stays null and onPostExecute shows the network
				// error. For base B and prefix P the request goes to B/Pcategories.js. No
				// separator is added after the prefix, so a directory prefix needs its own
				// trailing slash.
				if (url == null) {
					//no cloud url
				} else {			
			    	//try primary URL
			    	categoriesData = app.fetchJson(url+ "/" + ((dirPrefix!=null)?dirPrefix:"") + "categories.js",2,DEFAULT_INT);
			    	// The fallback URL2 is tried only when the primary fetch returned null. An
			    	// exception thrown by the primary fetch jumps to the catch below, so the
			    	// fallback is skipped in that case.
			    	if (categoriesData==null) {
				    	String url2=app.getFeature("CDN.URL2");
				    	if (url2!=null) {
					    	categoriesData = app.fetchJson(url2+ "/" + ((dirPrefix!=null)?dirPrefix:"") + "categories.js",2,DEFAULT_INT);
				    	}
			    	}
				}
			}catch (Exception ex) {
				// Failures are only printed. onPostExecute learns of them solely through
				// categoriesData still being null.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(final Void unused) {
			// Runs on the UI thread once the worker step has finished.
			if (categoriesData == null) {
				emptyView.setText("A network error occured.\n" + " Please try again later.\n");
				emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				progressBar.setIndeterminate(false);
			} else {
				// categoriesData is non-null here, so this call now reaches the base update.
				updateIfLoaded();
				findViewById(R.id.progress_section).setVisibility(View.GONE);
				categoryList.setClickable(true);				
				categoryList.setOnItemClickListener(new TopicClickListener(CollectionActivity.this, CollectionActivity.this));
				findViewById(R.id.unlock_view).setVisibility(View.GONE);
	
				findViewById(R.id.i_action_favorites).setOnClickListener(new FavoritesClickListener(CollectionActivity.this, CollectionActivity.this));
				TextView tv1=(TextView)findViewById(R.id.t_action_favorites);
					app.scaleTextView(tv1);
				tv1.setOnClickListener(new FavoritesOpenListener(CollectionActivity.this, CollectionActivity.this));
				{
					final ImageView i_action_bonus=((ImageView)findViewById(R.id.i_action_bonus));
					final TextView t_action_bonus=(TextView)findViewById(R.id.t_action_bonus);
					app.scaleTextView(t_action_bonus);
					final ImageView i_action_settings=((ImageView)findViewById(R.id.i_action_settings));
					final TextView t_action_settings=(TextView)findViewById(R.id.t_action_settings);
					app.scaleTextView(t_action_settings);
					// The schedule flag takes priority. When both it and PUB.BonusApps are 1, only
					// the settings pair is shown, and when neither is 1 both pairs are hidden.
					if ((app.getIntFeature("FEATURE.QuotesNotificationsSchedule")==1)) {
						i_action_bonus.setVisibility(View.GONE);
						t_action_bonus.setVisibility(View.GONE);
						i_action_settings.setVisibility(View.VISIBLE);
						t_action_settings.setVisibility(View.VISIBLE);
						i_action_settings.setOnClickListener(new QuotesScheduleClickListener(CollectionActivity.this, CollectionActivity.this));
						t_action_settings.setOnClickListener(new QuotesScheduleListener(CollectionActivity.this, CollectionActivity.this));
					} else if (app.getIntFeature("PUB.BonusApps")==1) {
						i_action_bonus.setVisibility(View.VISIBLE);
						t_action_bonus.setVisibility(View.VISIBLE);
						i_action_settings.setVisibility(View.GONE);
						t_action_settings.setVisibility(View.GONE);
						i_action_bonus.setOnClickListener(new BonusAppsClickListener(CollectionActivity.this, CollectionActivity.this));
						t_action_bonus.setOnClickListener(new BonusAppsOpenListener(CollectionActivity.this, CollectionActivity.this));
					} else {
						i_action_bonus.setVisibility(View.GONE);
						t_action_bonus.setVisibility(View.GONE);
						i_action_settings.setVisibility(View.GONE);
						t_action_settings.setVisibility(View.GONE);
					}
				}
					app.getFeature("NAME");
					findViewById(R.id.i_action_share).setOnClickListener(new ShareClickListener(CollectionActivity.this, CollectionActivity.this));
					TextView tv2=(TextView)findViewById(R.id.t_action_share);
					app.scaleTextView(tv2);
					tv2.setOnClickListener(new ShareOpenListener(CollectionActivity.this, CollectionActivity.this));
				{
					ImageView i_action_browse=((ImageView)findViewById(R.id.i_action_browse));
					TextView t_action_browse=(TextView)findViewById(R.id.t_action_browse);
					app.scaleTextView(t_action_browse);
					// Any value other than 0 hides the browse action entirely instead of wiring
					// it.
					if (app.getIntFeature("GALLERY.BrowseByOff")== 0) {
						i_action_browse.setOnClickListener(new CollectionActivityClickListener(CollectionActivity.this));
						t_action_browse.setOnClickListener(new CollectionActivityTapListener(CollectionActivity.this));
					} else {
						i_action_browse.setVisibility(View.GONE);
						t_action_browse.setVisibility(View.GONE);
					}
				}
					browseCategoryButton.setOnClickListener(new CategoriesClickListener(CollectionActivity.this, CollectionActivity.this));
				if (categoriesData!=null) {
					try {
						// getJSONArray throws when the key is missing, and the empty catch then
						// leaves the button hidden. At least three entries are needed, so a
						// "colors" array with two items keeps the button hidden.
						JSONArray colors = categoriesData.getJSONArray("colors");
						if (colors != null && colors.length() >= 3) {
							//onto colors
							browseColorsButton.setVisibility(View.VISIBLE);
							browseColorsButton.setOnClickListener(new ColorsClickListener(CollectionActivity.this, CollectionActivity.this));
						}
					} catch (Exception ex) {
					}
					try {
						JSONArray body = categoriesData.getJSONArray("body");
						// Same rule as for colours: the body button appears only when the "body"
						// array has at least three entries.
						if (body != null && body.length() >= 3) {
							//onto body
							browseBodyButton.setVisibility(View.VISIBLE);
							browseBodyButton.setOnClickListener(new BodyClickListener(CollectionActivity.this, CollectionActivity.this));
						}
					} catch (Exception ex) {
					}
				}
				{
					final ImageView i_action_unlock=((ImageView)findViewById(R.id.i_action_unlock));
					i_action_unlock.setOnClickListener(new ReloadClickListener(CollectionActivity.this));
					TextView t_action_unlock=(TextView)findViewById(R.id.t_action_unlock);
					app.scaleTextView(t_action_unlock);
					t_action_unlock.setOnClickListener(new ReloadTapListener(CollectionActivity.this));
					// From here on updateProLabel can switch this label between "Pro" and
					// "Upgrade".
					proLabel = t_action_unlock;
					i_action_unlock.setVisibility(View.VISIBLE);
					t_action_unlock.setVisibility(View.VISIBLE);
					if (app.isPremium()) {
						t_action_unlock.setText("Pro");
					}
				}
				// Fills the list from the document's top-level "categories" array.
				loadCategoryList("categories");
				if (launchIntent != null) {
					String notificationLaunch=launchIntent.getStringExtra("notification_launch");
					if (notificationLaunch!=null) {
						// Any launch value containing "local" counts as a local notification. A
						// "Monthly" date type opens the "Popular" category, and every other type,
						// including none, opens "New".
						if (notificationLaunch.contains("local")) {
							String tempDateType = launchIntent.getStringExtra("notification_date_type");
							String category = null;
							if (tempDateType!=null && tempDateType.equals("Monthly")) {
								category="Popular"; 
							}
							if (category==null) category="New";
							
							app.logEvent("ACTION/NotificationsLaunch/Gallery"+category+"Category");
							bonusAppLaunched=true;
							Intent intent = new Intent(CollectionActivity.this, CollectionGalleryActivity.class);
							intent.putExtra("category", category);
							startActivityForResult(intent,0);
							// Setting viewedPopupOnLaunch makes the check below skip the
							// quotes-notification prompt for a notification launch.
							app.viewedPopupOnLaunch=true;
						} else {
							// Launches with an unrecognised value are only logged, together with
							// their extras.
							app.logEvent("WARN/NotificationsUnknown/"+launchIntent.getExtras());
						}
					}
				}

				// The prompt is offered only while notifications are off and fewer than two tries
				// are recorded. Try 0 always qualifies. Try 1 needs the TryAgain flag set to 1 and
				// an install age above 86400 seconds, so an install 30 hours old (108000 s)
				// qualifies. The tries counter is only read here.
				if (!app.viewedPopupOnLaunch && (app.getIntFeature("FEATURE.QuotesNotificationsSchedule")!=0)) {
					boolean areQuotesNotificationsEnabled = areQuotesNotificationsEnabled();
					int triesCount = app.prefs.getInt("QuotesNotificationsTries", 0);
					boolean newTry=(triesCount < 2);
					if(newTry) {					
						if (!areQuotesNotificationsEnabled) { 
							if (triesCount == 0) {
								app.logEvent("ACTION/QuotesNotificationsTriedFalse/" + triesCount);
							} else if (app.getIntFeature("FEATURE.QuotesNotificationsScheduleTryAgain") == 1 && triesCount == 1 && app.getRawInstallAgeSeconds() > 24 * 3600) {
								app.logEvent("ACTION/QuotesNotificationsTriedFalse/" + triesCount);
							} else {
								newTry = false;
							}
						} else {
							newTry = false;
						}
					}
					if (newTry) {
						try {
							// The scheduler runs off the UI thread. A failure to start it is
							// printed and ignored.
							Thread thread = new Thread(new QuotesNotificationScheduler(CollectionActivity.this, CollectionActivity.this));
							thread.start();
						}catch (Exception ex) {ex.printStackTrace();}
					}
				}
			}
		}

	}


	/**
	 * With in-app payments enabled, the method returns after the purchase offer whether or not a
	 * purchases object exists. Otherwise it builds a simple dialog from feature strings.
	 */
	public final void showUpgradeDialog() {
		app.logEvent("ACTION/UpgradeMain");

		if (app.getIntFeature("PAYMENTS.InApp") == 1) {
			// Use In-App Purchase dialog
			app.logEvent("ACTION/UpgradeMainPayments");
			if (app.purchases != null) {
				app.purchases.showPurchaseOffer(this, "Main");
			}
			return;
		}
		// legacy upgrade dialog
		app.logEvent("ACTION/UpgradeMainLegacy");

		int featureLimit = app.getIntFeature("FEATURE.KeepImageLimit");
		String featureLimitMessage = app.getFeature("FEATURE.KeepImageLimitMessage");
		// A missing message gives an empty dialog body, not a null one.
		if (featureLimitMessage == null) featureLimitMessage = "";
		String apbName = app.getFeature("APB.Name");

		if (apbName == null) apbName = app.getFeature("NAME");

		String upgradeTitle = "Upgrade to " + apbName + "!";
		// "%@" becomes the app name and "%L" the limit. For example, "Keep %L images in %@" with
		// limit 10 and name N reads "Keep 10 images in N".
		String upgradeDialogBody = featureLimitMessage.replaceAll("%@", "" + apbName).replaceAll("%L",""+featureLimit);
		String upgradeButtonText = "Upgrade!";
		String cancelButtonText = "No Thanks";
		String upgradeUrl = app.getFeature("APB.URL");


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(upgradeTitle);
		builder.setMessage(upgradeDialogBody);
		builder.setInverseBackgroundForced(true);       
		builder.setPositiveButton(upgradeButtonText, new UpgradeClickListener(this, upgradeUrl));
		builder.setNegativeButton(cancelButtonText, new UpgradeDeclineListener(this));
		AlertDialog noticeDialog = builder.create();
		try {
			// Any failure to show the dialog is printed and otherwise ignored.
			noticeDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the list items from the categoriesData array named by type, showing each key's title
	 * where "titles" has one and the raw key otherwise. For keys ["love","hope"] and titles
	 * {"love":"Love Quotes"}, the items are "Love Quotes" and "hope", and titleMap is {"Love
	 * Quotes":"love"}. If the array is missing or categoriesData is null, the error is printed and
	 * the method returns without touching the adapter.
	 */
	public final void loadCategoryList(String type) {
		List<String> items = new ArrayList<String>();
		try {
			titleMap = null;
			JSONObject titles=null;
			try {
				titles=categoriesData.getJSONObject("titles");
				// getJSONObject throws when "titles" is absent, so in that case titles and
				// titleMap both stay null.
				if (titles!=null) titleMap = new JSONObject();
			} catch (Exception ex) {
			}
			JSONArray cat = categoriesData.getJSONArray(type);
			app.getIntFeature("FEATURE.GalleryTopicsLock");
			for (int i = 0; i < cat.length(); i++) {
				if (titles!=null) {
					try {
						// Keys with no title make getString throw, and they fall through to their
						// raw name.
						String title = titles.getString(cat.getString(i));
						if (title!=null) {
							titleMap.put(title,cat.getString(i));
							items.add(title);
							continue;
						}
					} catch (Exception ex) {}
				}
				items.add(cat.getString(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.category_row, items);
		categoryList.setAdapter(adapter); 
	}

	@Override
	public void onBackPressed() {
		// While the unlock view is showing, Back offers the upgrade dialog and hides that view
		// instead of leaving the activity.
		TableLayout unlockView = (TableLayout) findViewById(R.id.unlock_view);
		if (unlockView.getVisibility() == View.VISIBLE) {
			showUpgradeDialog();
			unlockView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Overrides the default schedule notifications function
	 */
	@Override
	public JSONArray getScheduledNotificationContentOfTheDay(String activityClassName) {
		// Uses the "otd" section only when scheduling is allowed and that section exists. If no
		// entries result, the base implementation's content is returned instead.
		JSONArray notifData = null;
		if (canScheduleNotifications()) {
			notifData = new JSONArray();

			JSONObject otdData = getScheduleEntry("otd");
			JSONObject otmData = getScheduleEntry("otm");
			if (otdData != null) {
				// Default number of daily days when the server gives no positive limit.
				int limit = 30;
				String checkDate = app.getTodayDate();
				
				Date scheduledTime = null;
				{
					// The stored time is expected as "HH:mm" and is combined with today's date, so
					// "07:30" parses to today at 07:30:00 in local time. Without a colon, or when
					// parsing fails, nothing is scheduled from here.
					String scheduled=app.prefs.getString("QuotesNotificationsTime","");
					if (scheduled.contains(":")) {
						String dateString = checkDate + " " + scheduled + ":00";
						String format = "yyyy-MM-dd HH:mm:ss";
						SimpleDateFormat dateFormat = new SimpleDateFormat(format);
						try {
							scheduledTime = dateFormat.parse(dateString);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					if (scheduledTime==null) {
						app.logEvent("WARN/getScheduledNotificationContentOfTheDay/NoScheduledTime");
						app.logEvent("WARN/maybeScheduleQuotesNotifications/NoScheduledTime");
					} else if (checkDate.substring(0, 2).contains("20")) {
						int iQuotesNotificationsLimit = app.getIntFeature("FEATURE.QuotesNotificationsLimit");
						// A positive server limit replaces 30 and is then capped at 100: 150
						// becomes 100, and 0 keeps 30.
						if (iQuotesNotificationsLimit>0) {
							limit=iQuotesNotificationsLimit;
						}
						if (limit>100) limit = 100;

						app.logEvent("ACTION/QuotesNotificationsSchedule/Yes");

						String appName = app.getFeature("NAME");
						String title="Daily "+(appName == null ? "Update" : appName);
						String genericNotif = app.getFeature("FEATURE.QuotesNotificationsScheduleGenericMessage");
						if (genericNotif==null) {
							genericNotif=title;
						}
						//
						int QuotesNotificationsScheduleGenericFill = app.getIntFeature("FEATURE.QuotesNotificationsScheduleGenericFill");
						String titleFromServer = app.getFeature("FEATURE.QuotesNotificationsScheduleTitle");
						if (titleFromServer!=null) {
							title=titleFromServer;
						}
						int nowSeconds = app.nowSeconds();
						long nowMillis = System.currentTimeMillis();

						int dailyGenericLimit = app.getIntFeature("FEATURE.QuotesNotificationsGenericLimit");
						// A generic limit of 0 means a default of 3 generic daily notifications.
						if (dailyGenericLimit==0) {
							dailyGenericLimit = 3;
						} 

						int total = 0;
						int daily=0;
						int monthly=0;
						int lastKnownGoodDailyDay = 0;
						int idx=0;
						

						JSONObject selectedJSONObject = null;
						int fetchNext = 0;
						// daily entries first, up to the limit; then monthly entries from the last daily day up to 395 days ahead
						for(int pass=0;pass<2;pass++) {
							switch(pass) {
							case 0:
								selectedJSONObject = otdData;
								fetchNext = 1; 
								break;
							case 1:
								selectedJSONObject = otmData;
								fetchNext = 0;
								break;
							default:
								break;							
							}
							
							String genericTypeString = "Daily";
							int fetched = limit + fetchNext;
							if (fetchNext == 0) {
								idx = lastKnownGoodDailyDay + 0;
								fetched = 395;
							} else {
								idx=1;								
							}
							int dailyGenericTotal=0;
								
							for (; idx < fetched; idx++) {
								int dayDiff = 86400 * idx;
								// Days whose date cannot be formatted are skipped. In the daily
								// pass they also do not advance lastKnownGoodDailyDay.
								String dayDate = app.formatDate(nowSeconds + dayDiff);
								if (dayDate == null)
									continue;

								if (fetchNext == 1) {
									lastKnownGoodDailyDay = idx;
								} else {
									genericTypeString = "Monthly";
								}
								// optString returns "" rather than null for a missing key, so
								// notif is null below only when the day had no entry at all.
								JSONObject dayEntry = selectedJSONObject.optJSONObject(dayDate);
								JSONObject newNotification = new JSONObject();
								String notif = null;
								String notif_image = null;
								if (dayEntry == null) {
									// A missing monthly day is simply skipped. A missing daily day
									// is logged and may still receive the generic copy below.
									if (fetchNext != 1)
										continue;
									app.logEvent("WARN/maybeScheduleQuotesNotifications/NoFutureData/" + dayDate);
								} else {
									notif = dayEntry.optString("notif");
									notif_image = dayEntry.optString("notif_image");
									// A daily entry that exists but has neither text nor image is
									// skipped, even when generic fill is on.
									if((notif==null || notif.length() == 0) && (notif_image==null || notif_image.length() == 0) && fetchNext == 1) {
										app.logEvent("WARN/maybeScheduleQuotesNotifications/NoFutureNotif/" + dayDate);
										continue;
									}
								}
								if (notif_image != null && notif_image.length() > 0 && (notif == null || notif.length() == 0) && QuotesNotificationsScheduleGenericFill == 1) {
									// 1. non-generic has an image => show
									// generic copy
									notif = genericNotif;
								}

								if (fetchNext == 1 && QuotesNotificationsScheduleGenericFill == 1) {
									// With generic fill on, a missing daily day, or the last day
									// (idx equals limit), takes the generic copy. Once more than
									// dailyGenericLimit such days occur, the whole daily pass
									// ends. With the default of 3, the fourth such day stops it.
									if (notif == null || idx >= limit) {
										// 2. no copy of its own, or past the limit => show
										// generic copy, up to the generic limit
										dailyGenericTotal++;
										if (dailyGenericTotal > dailyGenericLimit) {
											break; // no more daily rows
										}
										notif = genericNotif;
									}
								}

								if (notif != null) {
									// Each alarm is the parsed time today plus idx whole days. For
									// idx 2 at 07:30, that is two days later at 07:30. dayDiff
									// stays within int range (at most 394*86400), and multiplying
									// by 1000L makes the result a long. Alarms already in the past
									// are dropped, which can only happen for day 0 in the monthly
									// pass.
									long unixTime = (dayDiff * 1000L) + scheduledTime.getTime();
									if (unixTime >= nowMillis) {
										try {
											newNotification.put("notification_message", notif);
											if (notif_image != null) {
												newNotification.put("notification_image", notif_image);
											}
											newNotification.put("notification_activity_class_name", activityClassName);
											newNotification.put("notification_target_alarm_millis", unixTime);
											newNotification.put("notification_channel_id", getPackageName());
											newNotification.put("notification_title", title);
											newNotification.put("notification_ticker", title);
											newNotification.put("notification_date_type", genericTypeString);
											total++;
											if(fetchNext == 1) daily++;
											if(fetchNext == 0) monthly++;
											notifData.put(newNotification);
										} catch (Exception ex) {
											app.logEvent("WARN: getScheduledNotificationContentOfTheDay: error adding to JSONObject notifData for notifText: " + notif);
											ex.printStackTrace();
										}
									}
								}
							}
							//end for loop idx
						}
						// The counts are logged only when at least one entry was built. An empty
						// array falls through to the base implementation.
						if (notifData.length() > 0) {
							app.logEvent("ACTION/NotificationsScheduled/"+total);										
							app.logEvent("ACTION/NotificationsScheduledDaily/"+daily);
							app.logEvent("ACTION/NotificationsScheduledMonthly/"+monthly);
							return notifData;
						}
					}
				}
			}
		}
		return super.getScheduledNotificationContentOfTheDay(activityClassName);
	}

	public JSONObject getScheduleEntry(String dt) {
		// Only "otd" and "otm" are served. Any other name, or a call before loading, returns null.
		if (dt.equals("otd") || dt.equals("otm")) {
			if (categoriesData != null) {
				try {
					return categoriesData.optJSONObject(dt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Updates the label in the action bar to show "Pro" instead of "Upgrade"
	 * when the user has the premium version.
	 */
	@Override
	public void updateProLabel() {
		// Before the first successful load proLabel is null, so only the base update runs.
		if (proLabel != null) {
			if (app.isPremium()) {
				proLabel.setText("Pro");
			} else {
				proLabel.setText("Upgrade");
			}
		}
		super.updateProLabel();
	}

	/**
	 * Toggles between Browse By buttons view and category list
	 */
	public static void toggleBrowseView(CollectionActivity activity) {
		// Both branches hide the unlock view. The method then shows either the browse buttons or
		// the category list, never both.
		TableLayout unlockView = (TableLayout) activity.findViewById(R.id.unlock_view);
		TableLayout browseButtonsView = (TableLayout) activity.findViewById(R.id.browse_buttons);

		if (browseButtonsView.getVisibility() == View.GONE) {
			activity.app.logEvent("ACTION/BrowseBy");
			browseButtonsView.setVisibility(View.VISIBLE);
			unlockView.setVisibility(View.GONE);
			activity.categoryList.setVisibility(View.GONE);
		} else {
			browseButtonsView.setVisibility(View.GONE);
			unlockView.setVisibility(View.GONE);
			activity.categoryList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the category browse list for the given category type
	 */
	public static void openBrowseCategory(CollectionActivity activity, String categoryType) {
		// The list is rebuilt from the categoriesData array named categoryType, so "colors" lists
		// that array's entries, and the browse buttons give way to the list.
		TableLayout browseButtonsView = (TableLayout) activity.findViewById(R.id.browse_buttons);
		activity.app.logEvent("ACTION/BrowseBy/" + categoryType);
		activity.loadCategoryList(categoryType);
		browseButtonsView.setVisibility(View.GONE);
		activity.categoryList.setVisibility(View.VISIBLE);
	}
}
