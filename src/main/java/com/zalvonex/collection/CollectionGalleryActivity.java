/*
 * Shows a paged grid of images listed in a JSON index fetched from a CDN, or in a favorites list
 * kept in shared preferences, and opens a reusable full-size popup viewer for a tapped image.
 * onCreate reads feature flags and works out the free-user view limit. onPostCreate then starts
 * LoadImagesTask, whose background step fills images and whose UI step builds the four-cell grid
 * and calls showPage. Flings reach GestureListener, which turns grid pages through changePage when
 * no popup is open and steps through images with showImage when one is. The static helpers take
 * the activity as their first argument and work on its public fields.
 */
package com.zalvonex.collection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvonex.bible.R;
import com.zalvonex.main.BaseActivity;

import app.collection.listeners.ThumbToggleListener;
import app.collection.listeners.GalleryTouchListener;
import app.collection.listeners.GalleryTouchDelegate;
import app.collection.listeners.GalleryRefreshListener;
import app.collection.listeners.ShareImageListener;
import app.collection.listeners.AboutClickListener;
import app.collection.listeners.ImageLoadTask;
import app.collection.listeners.WallpaperClickListener;
import app.collection.listeners.FavoriteClickListener;
import app.collection.listeners.NoOpClickListener;
import app.collection.listeners.ThrottleYesListener;
import app.collection.listeners.ThrottleNoListener;
import app.collection.listeners.ImageClickListener;

import java.io.File;
import java.io.FileOutputStream;

import app.monetization.ActivityRunnable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CollectionGalleryActivity extends BaseActivity {

	/**
	 * Set by showPage for the page it draws and read by GestureListener to decide whether a grid
	 * fling may change page.
	 */
	public boolean hasNextPage;
	public boolean hasPrevPage;
	/**
	 * Stays null until LoadImagesTask fills it, and onPostExecute leaves the activity while it is
	 * still null.
	 */
	public JSONArray images;
	public int gridSize;
	public int pageIndex;
	/**
	 * The page showPage last drew. closePopup compares it with pageIndex so the grid is redrawn
	 * only when flinging through images moved to another page.
	 */
	public int renderedPageIndex;
	public String categoryDisplay;
	public GestureDetector gestureDetector;
	public TextView headerText;
	public JSONObject indexJson;
	public String category;

	public PopupWindow imagePopup;
	public View popupView;
	public ProgressBar popupProgress;
	/**
	 * These three arrays are indexed by cell offset within the page (0 to gridSize-1), not by
	 * position in images.
	 */
	public ImageView thumbnailViews[];
	public JSONObject thumbObjects[];
	public TableRow thumbCells[];
	public TextView statusText;
	public TextView noticeText;
	/**
	 * Absolute positions in images. Comparing the new index with the previous one picks which
	 * neighbour preloadImage fetches.
	 */
	public int imageIndex;
	public int previousImageIndex;
	public boolean fullScreen;
	public boolean wallpaperMode;
	/**
	 * Falls back to screenWidth when wallpaper mode is off or WallpaperManager reports nothing
	 * usable. It feeds the scale choice in buildImageUrl.
	 */
	public int wallpaperHeight;
	public WallpaperManager wallpaperManager;
	public static final int defaultIndex = 0;
	/**
	 * Positions at or above this value are gated for non-premium users by isOverLimit. Zero, the
	 * value left when onCreate returns early, means no gate.
	 */
	public int viewLimit;
	/**
	 * Regex that an image's own "img" URL must match before showImage loads it instead of the CDN
	 * copy.
	 */
	public String remoteImageMatch;
	/**
	 * Base URL for every image and index request. LoadImagesTask swaps it for the mirror when only
	 * the mirror answers.
	 */
	public String cdnUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backPressEnabled = true;

		pageIndex = defaultIndex;
		app.nowSeconds();

		cdnUrl = app.getFeature("CDN.URL");

		// Without extras setup stops here, so category stays null and LoadImagesTask later backs
		// out of the activity.
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			return;

		fullScreen = (app.getIntFeature("GALLERY.FullScreen") == 1);
		wallpaperMode = (app.getIntFeature("GALLERY.Wallpaper") == 1);
		remoteImageMatch = app
				.getFeature("GALLERY.RemoteImageMatch");
		// The built-in host pattern is used only when the feature is absent.
		if (remoteImageMatch == null)
			remoteImageMatch = "^https?://.*(tumblr\\.com|flickr\\.com|pinterest\\.com|pinimg\\.com|fbcdn|igcdn|i\\.imgur\\.com|instagram\\.com).*$";

		if (wallpaperMode) {
			try {
				wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
				wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also covers the case where wallpaper mode is off, because the field then keeps its
		// default of 0.
		if (wallpaperHeight <= 0)
			wallpaperHeight = app.screenWidth;

		category = extras.getString("category");
		if (category != null) {
			categoryDisplay = extras.getString("categoryDisplay");
			// The display name falls back to the raw category when it is missing or empty.
			if (categoryDisplay == null || categoryDisplay.length() == 0)
				categoryDisplay = category;
			setContentView(R.layout.gallery_loading);
		}

		// Premium users keep this effectively unlimited value.
		int limit = 100000;
		if (!app.isPremium()) {
			String installDate = app.getInstallDate();
			if (installDate == null)
				installDate = "";

			String startUnlimitedDate = app
					.getFeature("FEATURE.GalleryUnlimitedDate");
			if (startUnlimitedDate == null)
				startUnlimitedDate = "";
			// The two strings are compared lexicographically, so an install that sorts before the
			// configured value keeps unlimited viewing. An empty configured value never grants it.
			boolean hasUntilLaterAccess = startUnlimitedDate.length() > 0
					&& installDate.compareTo(startUnlimitedDate) < 0;

			if (!hasUntilLaterAccess) {
				// A missing or non-positive feature value becomes a limit of 20.
				limit = app.getIntFeature("FEATURE.GalleryViewCategoryLimit");
				if (limit <= 0)
					limit = 20;
			}
		}
		viewLimit = limit;

		// Non-premium users get the ad runnable started on its own thread.
		if (!app.isPremium()) {
			ActivityRunnable adActivity = new ActivityRunnable(
					this, this);
			(new Thread(adActivity)).start();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Loading starts only after layout creation. The network and preference work runs in
		// doInBackground, off the UI thread.
		new LoadImagesTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Intent intent = getIntent();
		if (intent != null) {
			intent.getExtras();
			intent.getStringExtra("notification_launch");
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		if (exiting)
			bonusAppLaunched = true;
		super.onPause();
	}

	@Override
	public void attachBannerTo(TableLayout bannerTable) {
		super.attachBannerTo(bannerTable);
	}

	@Override
	public void hideBanner() {
		super.hideBanner();
	}

	/**
	 * Runs in two steps: the background step fills images and indexJson, then onPostExecute builds
	 * the grid on the UI thread from whatever was loaded.
	 */
	public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
			// Without a category nothing is loaded, and onPostExecute leaves the gallery.
			if (category == null)
				return null;
			// The "Favorites" category reads the locally stored list instead of fetching an index.
			boolean isFavorites = category.equals("Favorites");

			if (isFavorites) {
				images = loadFavorites();
			} else {

				String cdnFolder = app.getFeature("CDN.DirectoryPrefix");
				if (cdnFolder == null)
					cdnFolder = "";
				// Requests cdnUrl + "/" + prefix + category + ".js". When that yields nothing and
				// CDN.URL2 is set, the same path is tried on the mirror.
				indexJson = app.fetchJson(
						cdnUrl + "/" + cdnFolder + category
								+ ".js", 2, 0);
				if (indexJson == null) {
					String cdnUrl2 = app.getFeature("CDN.URL2");
					if (cdnUrl2 != null) {
						indexJson = app.fetchJson(cdnUrl2
								+ "/" + cdnFolder + category
								+ ".js", 2, 0);
						// On success cdnUrl is switched to the mirror, so later thumbnail and
						// full-image URLs come from the host that answered.
						if (indexJson != null)
							cdnUrl = cdnUrl2;
					}
				}
				if (indexJson != null) {
					JSONArray allImages = indexJson.optJSONArray("Images");
					if (app.getIntFeature("GALLERY.PublishDateFilter") == 1) {
						String today = app.getTodayDate();

						// Hide images whose publish date is still in the future.
						images = new JSONArray();
						// An image is kept when it has no "pub" value or when today's date string
						// sorts at or after it. A value equal to today is therefore shown.
						for (int i = 0; i <= allImages.length() - 1; i++) {
							JSONObject image = allImages.optJSONObject(i);
							if (image == null)
								continue;
							String date = image.optString("pub");
							if (date == null || date.length() <= 0)
								images.put(image);
							else {
								if (today.compareTo(date) >= 0)
									images.put(image);
							}
						}
					} else {
						images = allImages;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Reached when there is no category or every index fetch failed.
			if (images == null) {
				onBackPressed();
				return;
			}

			// Fixed at four to match the gallery4_hd layout, so the six-cell branch below is not
			// entered with this value.
			gridSize = 4;
			setContentView(R.layout.gallery4_hd);

			TableLayout bannerTable = (TableLayout) findViewById(R.id.gallery_adview);
			loadBannerAd(bannerTable);

			headerText = ((TextView) findViewById(R.id.gallery_header_left));
			app.scaleTextView(headerText);
			TextView instructionsText = ((TextView) findViewById(R.id.gallery_header_instructions));
			// The instructions line is hidden once the install is more than 86400 seconds old.
			if (app.getRawInstallAgeSeconds() > 24 * 60 * 60) // After first
																// day.
				instructionsText.setVisibility(View.GONE);

			thumbnailViews = new ImageView[gridSize];
			thumbCells = new TableRow[gridSize];
			thumbObjects = new JSONObject[gridSize];

			thumbnailViews[0] = ((ImageView) findViewById(R.id.gallery_image_0));
			thumbnailViews[1] = ((ImageView) findViewById(R.id.gallery_image_1));
			thumbnailViews[2] = ((ImageView) findViewById(R.id.gallery_image_2));
			thumbnailViews[3] = ((ImageView) findViewById(R.id.gallery_image_3));
			thumbCells[0] = ((TableRow) findViewById(R.id.gallery_cell_0));
			thumbCells[1] = ((TableRow) findViewById(R.id.gallery_cell_1));
			thumbCells[2] = ((TableRow) findViewById(R.id.gallery_cell_2));
			thumbCells[3] = ((TableRow) findViewById(R.id.gallery_cell_3));

			if (gridSize >= 6) {
				thumbnailViews[4] = ((ImageView) findViewById(R.id.gallery_image_4));
				thumbnailViews[5] = ((ImageView) findViewById(R.id.gallery_image_5));
				thumbCells[4] = ((TableRow) findViewById(R.id.gallery_cell_4));
				thumbCells[5] = ((TableRow) findViewById(R.id.gallery_cell_5));
			}

			// Cell width starts from screenHeight minus 36dp and cell height from screenWidth
			// minus 130dp. Both are trimmed for banners and large screens, then halved for the 2x2
			// grid. Example: density 2 on a 1080x1920 normal screen outside the promo window gives
			// width (1920-72)/2 = 924 and height (1080-260)/2 = 410.
			int dim = app.screenWidth, largeDim = app.screenHeight;
			int max2MaxWidth = (int) (largeDim - (36 * app.density)), max2MaxHeight = (int) (dim - (130 * app.density));
			if (isWithinPromoWindow()) {
				max2MaxHeight -= getBannerHeight();
				if (app.screenSize != null && app.screenSize.equals("xlarge"))
					max2MaxHeight -= 100 * app.density;
			}

			if (app.isLargeScreen()) {
				max2MaxHeight -= 60 * app.density;
			}

			max2MaxWidth /= 2;
			max2MaxHeight /= 2;

			for (int i = 0; i < gridSize; i++) {
				thumbnailViews[i].setMinimumHeight(max2MaxHeight);
				thumbnailViews[i].setMinimumWidth(max2MaxWidth);
				thumbnailViews[i].setMaxHeight(max2MaxHeight);
				thumbnailViews[i].setMaxWidth(max2MaxWidth);

				TableRow parent = (TableRow) thumbnailViews[i].getParent();
				// The enclosing TableRow gets the same fixed size as its image.
				parent.setLayoutParams(new TableRow.LayoutParams(max2MaxWidth, max2MaxHeight));
			}

			// One detector serves both the thumbnails' touch listeners and the activity's
			// onTouchEvent.
			gestureDetector = new GestureDetector(CollectionGalleryActivity.this, new GestureListener());

			showPage();
			// After the first page is drawn, write-storage permission is requested with request
			// code 1 if it is missing. Either outcome is logged.
			if (ContextCompat.checkSelfPermission(CollectionGalleryActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                app.logEvent("ACTION/Permission/WriteExternalStorage/Request");
                ActivityCompat.requestPermissions(CollectionGalleryActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                app.logEvent("ACTION/Permission/WriteExternalStorage/Granted");
            }
		}
	}

	public final void showPage() {
		// An empty or unloaded list returns before anything is drawn or the header is updated.
		if (images.optJSONObject(0) == null)
			return; // Not loaded.

		app.logEvent("ACTION/ShowPage");

		renderedPageIndex = pageIndex;
		hasNextPage = false;
		hasPrevPage = pageIndex > 0;
		// The page count rounds up. Example: 10 images in a grid of 4 give 3 pages, and page index
		// 2 starts at position 8.
		int pageTotal = (int) Math.ceil(images.length() / (1.0 * gridSize));
		headerText.setText(" " + categoryDisplay + " " + "(" + (pageIndex + 1)
				+ "/" + pageTotal + ")");
		int imagePresent = 0;
		int startOffset = pageIndex * gridSize;

		for (int offset = 0; offset < gridSize; offset++) {
			imagePresent = startOffset + offset;

			// Every cell is hidden first, so cells past the end of the last page stay invisible.
			thumbnailViews[offset].setVisibility(View.INVISIBLE);
			thumbCells[offset].setVisibility(View.INVISIBLE);

			if (offset < images.length()) {
				// Positions past the end of images come back null from optJSONObject, so their
				// cells are skipped and remain hidden.
				JSONObject image = images.optJSONObject(startOffset + offset);
				thumbObjects[offset] = image;
				if (image == null)
					continue;

				String base = image.optString("base");
				if (base == null)
					continue;

				thumbnailViews[offset].setVisibility(View.VISIBLE);
				thumbCells[offset].setVisibility(View.VISIBLE);

				// In wallpaper mode the thumbnail is the 320 wallpaper rendition from
				// buildImageUrl. Otherwise it is the _tn0.jpg file.
				String imageUrl = (wallpaperMode ? buildImageUrl(base, true)
						: cdnUrl + "/" + base + "_tn0.jpg");
				ImageLoadTask loader = new ImageLoadTask(
						thumbnailViews[offset], app, this, null, false);
				loader.load(imageUrl);

				// Touches go to the shared detector so a fling over a thumbnail turns the page.
				// Returning false for other gestures lets the click listener still fire.
				thumbnailViews[offset].setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (gestureDetector.onTouchEvent(event))
							return true;

						return false;
					}
				});

				// The absolute position is captured per cell so the click opens the right image.
				final int position = startOffset + offset;
				thumbnailViews[offset].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage(position);
					}
				});
			}
		}

		// imagePresent ends as the last cell's absolute position. Example: with 10 images, page 1
		// ends at 7 and 8 < 10 allows a next page, while page 2 ends at 11 and does not.
		if (imagePresent + 1 < images.length())
			hasNextPage = true;

		app.logEvent(category + "/page/" + pageIndex);
		shouldShowPopup();
	}

	/**
	 * Returns false when the position has no entry or is over the view limit. GestureListener uses
	 * that result to decide whether to move pageIndex.
	 */
	public final boolean showImage(int position) {
		JSONObject imageObject = images.optJSONObject(position);
		if (imageObject == null)
			return false;

		// The purchase offer appears only when a purchases object exists. The image is refused
		// either way.
		if (isOverLimit(position)) {
			if (app.purchases != null)
				app.purchases
						.showPurchaseOffer(
								CollectionGalleryActivity.this,
								"CategoryLimit");
			return false;
		}

		String base = imageObject.optString("base");
		if (base == null) {
			shouldShowPopup();
			return true;
		}

		app.logEvent("ACTION/ShowImage");

		boolean firstImage = false;
		// The popup is inflated once and reused until closePopup clears it. Only that first
		// inflation counts as firstImage, which shows the swipe hint.
		boolean previousLoaded = (imagePopup != null);

		// The old index must be saved before it is overwritten, because the preload direction
		// below depends on both.
		previousImageIndex = imageIndex;
		imageIndex = position;

		if (!previousLoaded) {
			firstImage = true;
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.view_image_hd,
					null);
			imagePopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			statusText = (TextView) popupView.findViewById(R.id.popup_status);
			noticeText = (TextView) popupView.findViewById(R.id.popup_notice);
			app.scaleTextView(statusText);
			app.scaleTextView(noticeText);
		}

		imagePopup.setContentView(popupView);
		View galleryView = findViewById(R.id.gallery_main);

		final ImageView popupImage = (ImageView) popupView
				.findViewById(R.id.popup_image_view);
		try {
			popupProgress = (ProgressBar) popupView
					.findViewById(R.id.popup_progress);
			popupProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TableLayout popupMain = (TableLayout) popupView
				.findViewById(R.id.popup_main);

		View bannerView = getBannerView();
		// With a banner present, the popup is shortened by the banner's height and the banner gets
		// a black background. closePopup restores it to transparent.
		if (bannerView != null) {
			int bannerHeight = getBannerHeight();
			int popupH = findViewById(R.id.gallery_main).getHeight()
					- bannerHeight;
			imagePopup.setHeight(popupH);

			bannerView.setBackgroundColor(Color.BLACK);
		}

		popupMain.setBackgroundResource(R.drawable.background);
		int maxArtistLines = app.getIntFeature("GALLERY.ArtistMessageLines");

		// imageBase is the full image (scaled in wallpaper mode), imageUrl the plain .jpg handed
		// to sharing, and thumbUrl the cache key for a placeholder.
		String imageBase = buildImageUrl(base, false);
		String imageUrl = cdnUrl + "/" + base + ".jpg";
		String thumbUrl = buildImageUrl(base, true);

		float density = app.density;
		if (density < 0.01)
			density = 1.0f;
		// Screen sizes are clamped to at least 310 and 320 before subtracting margins.
		int dim = app.screenWidth > 310 ? app.screenWidth : 310;
		int largeDim = app.screenHeight > 320 ? app.screenHeight : 320;
		// width, taken from screenHeight minus 20dp, sets the view width. largeWidth, taken from
		// screenWidth minus 100dp, ends up as the view height. Example: density 2 on 1080x1920
		// gives 1880 by 880, then the banner height and 50 per extra artist line are subtracted.
		int width = (int) (largeDim - (20 * density)), largeWidth = (int) (dim - (100 * density));

		if (app.isLargeScreen()) {
			largeWidth -= 60 * app.density;
			if (app.screenSize.equals("xlarge"))
				largeWidth -= 60 * app.density;
		}

		largeWidth -= getBannerHeight();

		if (maxArtistLines > 1)
			largeWidth -= (maxArtistLines - 1) * 25 * density;

		popupImage.setMinimumHeight(largeWidth);
		popupImage.setMaxHeight(largeWidth);
		popupImage.setMaxWidth(width);
		popupImage.setMinimumWidth(width);
		popupImage.setLayoutParams(new TableRow.LayoutParams(width, largeWidth));

		// A cached full image is preferred as the loader's starting bitmap, then the cached
		// thumbnail.
		Bitmap bitmap = (Bitmap) app.imageCache.get(imageBase);
		if (bitmap == null) {
			bitmap = (Bitmap) app.imageCache.get(thumbUrl);
		}

		final ImageLoadTask imageLoader = new ImageLoadTask(popupImage,
				app, this, bitmap, true);
		// In full-screen mode the loader is given popupMain as its backgroundLayout and the image
		// view is hidden.
		if (fullScreen) {
			imageLoader.backgroundLayout = popupMain;
			popupImage.setVisibility(View.GONE);
		}

		if (app.actionBarColor != 0)
			popupView.findViewById(R.id.view_action_bar)
					.setBackgroundColor(app.actionBarColor);

		try {
			// The entry's own "img" URL is used only if it starts with http or https and matches
			// remoteImageMatch. Otherwise loading falls back to the CDN image. A missing key
			// yields "", which fails the first test.
			String providedImage = imageObject.optString("img");
			if (providedImage != null && !providedImage.matches("^https?:.*$"))
				providedImage = null;
			if (providedImage != null
					&& !providedImage.matches(remoteImageMatch))
				providedImage = null;

			if (providedImage != null) {
				// When the remote URL is used, the CDN image is set as the loader's fallbackUrl.
				imageLoader.fallbackUrl = imageBase;

				imageLoader.load(providedImage);
			} else
				imageLoader.load(imageBase);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The preload follows the direction of travel. When both indices are equal, as on a first
		// open at position 0, the next image is preloaded.
		if (previousImageIndex <= imageIndex)
			preloadImage(imageIndex + 1);
		else
			preloadImage(imageIndex - 1);

		popupImage.setOnClickListener(new ImageClickListener(this, this,
				popupImage, imageObject));

		popupView.setOnClickListener(new ThumbToggleListener(this, this,
				popupImage, imageObject));

		popupView.setOnTouchListener(new GalleryTouchListener(this));

		popupImage.setOnTouchListener(new GalleryTouchDelegate(this));

		ImageView refreshView = (ImageView) popupView
				.findViewById(R.id.i_action_cancel);
		refreshView.setOnClickListener(new GalleryRefreshListener(this, this));

		ImageView shareView = (ImageView) popupView
				.findViewById(R.id.i_action_share);
		shareView.setOnClickListener(new ShareImageListener(this, imageLoader,
				imageUrl, imageObject, this));

		ImageView aboutView = (ImageView) popupView
				.findViewById(R.id.i_action_about);
		// The about button is hidden when no artist message template is configured.
		String aboutMessage = app.getFeature("GALLERY.ArtistMessage");
		if (aboutMessage == null)
			aboutMessage = "";
		if (aboutMessage.length() <= 0) {
			aboutView.setVisibility(View.GONE);
		} else {
			aboutView.setOnClickListener(new AboutClickListener(this, imageObject));
		}

		ImageView saveView = (ImageView) popupView
				.findViewById(R.id.i_action_save);
		saveView.setOnClickListener(new WallpaperClickListener(this, imageLoader,
				this, base));

		ImageView favoriteView = (ImageView) popupView
				.findViewById(R.id.i_action_favorite);
		// The favorite icon reflects whether this base is already stored.
		if (isFavorite(base))
			favoriteView.setImageResource(R.drawable.i_rating_important_marked);
		else
			favoriteView.setImageResource(R.drawable.i_rating_important);
		favoriteView.setOnClickListener(new FavoriteClickListener(this, this, base,
				imageObject, favoriteView));

		String statusMessage = " ";
		if (firstImage)
			statusMessage = "< swipe left/right >";
		if (maxArtistLines > 1) {
			statusText.setLines(maxArtistLines);
			statusText.setSingleLine(false);
		}
		statusText.setText(" ");
		statusText.setClickable(false);
		statusText.setOnClickListener(new NoOpClickListener(this));

		// When artist credits show on load and the template contains %U or %S, setArtistLink
		// renders the status as a tappable link. Otherwise the credit or the hint is shown as
		// plain text.
		if (app.getIntFeature("GALLERY.ArtistOnLoad") == 1) {
			String message = buildArtistCredit(imageObject);
			if (message == null)
				message = "";
			if (message.length() > 0)
				statusMessage = message;

			String matchString = app
					.getFeature("GALLERY.ArtistMessage");
			if (matchString != null
					&& matchString
							.matches("^[\\s\\S]*%[US][\\s\\S]*$")) {
				setArtistLink(statusText, imageObject);
			} else {
				statusText.setText(statusMessage);
			}
		} else {
			statusText.setText(statusMessage);
		}
		imagePopup.showAtLocation(galleryView, Gravity.TOP, 0, 0);

		app.logEvent(category + "/image/" + imageIndex);

		shouldShowPopup();
		return true;
	}

	/**
	 * Fills the status line with either the credit or the shortened "src" URL, and makes it open
	 * "src" in a viewer when that value contains an http or https URL.
	 */
	public final void setArtistLink(TextView statusText,
			final JSONObject imageObject) {
		String artistMessage = app.getFeature("GALLERY.ArtistMessage");
		if (artistMessage == null)
			artistMessage = "";
		if (artistMessage.length() == 0)
			return;

		imageObject.optString("base");
		final String url = imageObject.optString("src");

		String display = shortenUrl(url);
		if (artistMessage.matches("^[\\s\\S]*%[US][\\s\\S]*$")) {
			display = buildArtistCredit(imageObject);
		}
		statusText.setText(display);

		if (url.matches("^.*https?://.*$")) {
			SpannableString span = new SpannableString(display);
			statusText.setText(span);
			statusText.setClickable(true);

			statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.logEvent("ACTION/AboutClick");

					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Maps a license code to a title via the GALLERY.ArtistLicenseMap.<code> feature. Unmapped,
	 * null or empty codes are returned unchanged.
	 */
	public final String lookupLicense(String lic) {
		if (lic != null && lic.length() > 0) {
			String licTitle = app.getFeature("GALLERY.ArtistLicenseMap."
					+ lic);
			if (licTitle != null)
				lic = licTitle;
		}
		return lic;
	}

	/**
	 * Scans the stored favorites anew on every call, matching by "base".
	 */
	public final boolean isFavorite(String base) {
		if (base == null)
			return false;

		JSONArray images = loadFavorites();
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.optJSONObject(i);
			if (image == null)
				continue;

			String favoriteBase = image.optString("base");
			if (favoriteBase != null && base.equals(favoriteBase))
				return true;
		}

		return false;
	}

	/**
	 * Rebuilds the stored list with the image first when isNew, followed by every old entry with a
	 * different base. Saving moves an existing favorite to the front, and isNew false removes it.
	 * Example: stored [A,B] with B saved as new gives [B,A], and with isNew false gives [A].
	 */
	public final void saveFavorite(JSONObject image, boolean isNew) {
		if (image == null)
			return;

		String imageBase = image.optString("base");
		if (imageBase == null)
			return;

		JSONArray oldImages = loadFavorites();
		JSONArray newImages = new JSONArray();
		int newIndex = 0;

		if (isNew) {
			try {
				newImages.put(newIndex++, image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < oldImages.length(); i++) {
			JSONObject oldImage = oldImages.optJSONObject(i);
			if (oldImage == null)
				continue;

			String oldBase = oldImage.optString("base");
			if (oldBase != null && !imageBase.equals(oldBase)) {
				try {
					newImages.put(newIndex++, oldImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		SharedPreferences.Editor editor = app.prefsEditor;
		// The list is wrapped under an unquoted Images key with '=' as the separator.
		// loadFavorites parses this same string with JSONTokener.
		String data = "{ Images = " + newImages + " }";
		editor.putString("Favorites", data);
		// commit writes synchronously, so a following loadFavorites sees the new list.
		editor.commit();
	}

	/**
	 * Never returns null. Missing preferences or an unparsable value yield an empty array.
	 */
	public final JSONArray loadFavorites() {
		SharedPreferences prefs = app.prefs;
		String oldData = "{ Images: [] }";

		if (prefs != null) {
			String data = prefs.getString("Favorites", "{ Images: [] }");
			if (data != null)
				oldData = data;
		}

		JSONArray images = null;
		try {
			JSONObject rootObject = (JSONObject) new JSONTokener(oldData)
					.nextValue();
			images = rootObject.getJSONArray("Images");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (images == null)
			images = new JSONArray();

		return images;
	}

	/**
	 * Fills the ArtistMessage template: %A becomes the artist, %S the shortened source, %U the
	 * full source and %L the license title. Without a template the trimmed artist is returned, and
	 * an exception yields "".
	 */
	public final String buildArtistCredit(final JSONObject imageObject) {
		String artist = imageObject.optString("art");
		try {
			String matchString;
			matchString = app.getFeature("GALLERY.ArtistMessage");
			if (matchString == null || matchString.length() <= 0) {
				return artist.trim();
			}

			String message = matchString.replace("%A", artist);

			// If only %A placeholders remain and the artist is empty, no credit is shown. Example:
			// "Photo by %A" with no "art" value returns "".
			if (!message.matches("^[\\s\\S]*%[ULS][\\s\\S]*$")) {
				if (artist.length() == 0)
					return "";
			}

			String lic = lookupLicense(imageObject.optString("lic", ""));

			message = message.replace("%S", shortenUrl(imageObject.optString("src")));
			message = message.replace("%U", imageObject.optString("src"));
			message = message.replace("%L", lic);
			artist = message;
		} catch (Exception e) {
			e.printStackTrace();
			artist = "";
		}
		return artist.trim();
	}

	public final String shortenUrl(String display) {
		try {
			// Strings over 40 characters keep their first 24 and last 14 characters around "...",
			// giving 41. Null and shorter strings pass through unchanged.
			if (display != null && display.length() > 40)
				display = display.replaceAll("^(.{24}).*(.{14})$", "$1...$2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return display;
	}

	public void closePopup() {
		if (imagePopup == null)
			return;

		// The favorites list is reloaded and redrawn because items may have been unfavorited in
		// the popup. Other categories redraw only if the page changed.
		if (category.equals("Favorites")) {
			try {
				images = loadFavorites();
				showPage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (renderedPageIndex != pageIndex)
				showPage();
		}

		if (getBannerView() != null) {
			getBannerView().setBackgroundColor(Color.TRANSPARENT);
		}

		imagePopup.dismiss();
		// Clearing the field makes the next showImage inflate a fresh popup and lets back presses
		// leave the grid.
		imagePopup = null;
	}

		public final void preloadImage(int index) {
				int offset = 0;
				if (images == null)
					return;
				String thumbUrl = null;
					JSONObject imageObject = null;

							// Wrap around at both ends of the list.
							if (index < 0) {
								offset = images.length() - 1;
							}
							if (index >= images.length()) {
								offset = 0;
							}

						imageObject = images.optJSONObject(index >= 0 && index < images.length() ? index : offset);

					if (imageObject == null)
						return;

					String base = imageObject.optString("base");
					if (base == null)
						return;

					// The image is loaded into a throwaway view through the same loader class used
					// by the popup.
					ImageView imageView = new ImageView(this);

					thumbUrl = buildImageUrl(base, true);
					final ImageLoadTask imageLoader = new ImageLoadTask(
							imageView, app, this, null, false);

					// popupView must already exist here, which holds because showImage inflates it
					// before preloading.
					if (app.actionBarColor != 0)
						popupView
								.findViewById(R.id.view_action_bar)
								.setBackgroundColor(app.actionBarColor);

			try {
				imageLoader.load(thumbUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	@Override
	public void onBackPressed() {
		try {
			// The first back press closes an open popup and the next one leaves the activity.
			if (imagePopup != null) {
				closePopup();
			} else
				super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is null until the grid is built, so earlier touches are not consumed.
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(event))
				return true;
		}
		return false;
	}

	public final int pageForIndex(int index) {
		// Maps an absolute position to its page. Example: position 9 with grid 4 is page 2.
		return (int) Math.floor(index / (gridSize * 1.0));
	}

	public final boolean isOverLimit(int position) {
		// The gate applies only when a purchases object exists, the limit is nonzero and the
		// position has reached it. Example: with limit 20, position 19 opens and position 20 is
		// refused unless premium.
		if (app.purchases != null & viewLimit != 0 && position >= viewLimit) {
			return !app.isPremium();
		}
		return false;
	}

	public static boolean changePage(CollectionGalleryActivity act, final int step) {
		boolean ok = true;
		boolean unlockPages = act.app.getIntFeature("FEATURE.GalleryViewCategoryUnlockPages") != 0;

		// The first position of the target page is checked. Example: with limit 20 and grid 4,
		// moving from page 4 to page 5 tests position 20 and is refused unless pages are unlocked.
		int offsetPosition = (act.pageIndex + step) * act.gridSize;
		if (!unlockPages && act.isOverLimit(offsetPosition)) {
			ok = false;
			if (act.app.purchases != null)
				act.app.purchases.showPurchaseOffer(act, "CategoryLimit");
		} else {
			act.pageIndex += step;
			act.showPage();
		}
		return ok;
	}

	// Counts kept images per day and asks free users to upgrade once the daily limit is passed.
	public static boolean checkThrottle(CollectionGalleryActivity act) {
		boolean throttled = false;
		if (!act.app.isPremium()) {
			int imageLimit = act.app.getIntFeature("FEATURE.KeepImageLimit");
			if (imageLimit > 0) {
				// The count and its day live in preferences. Each call on the same day adds one,
				// and a new day restarts at 1. Example: with a limit of 5, the sixth call on one
				// day is throttled.
				int count = act.app.prefs.getInt("ThrottleValue", 0);
				String throttleDay = act.app.prefs.getString("ThrottleDay", "");
				String today = act.app.getTodayDate();
				if (today.equals(throttleDay)) {
					count = count + 1;
					act.app.prefsEditor.putInt("ThrottleValue", count);
				} else {
					act.app.prefsEditor.putString("ThrottleDay", today);
					act.app.prefsEditor.putInt("ThrottleValue", 1);
					count = 1;
				}
				act.app.prefsEditor.commit();

				if (count > imageLimit) {
					act.app.logEvent("ACTION/ThrottleAlert");
					// The purchase offer is shown when available. Otherwise a dialog is built from
					// the limit message, with %@ replaced by the product name and %L by the limit.
					if (act.app.purchases != null) {
						act.app.purchases.showPurchaseOffer(act, "Throttle");
						throttled = true;
					}
					if (throttled) {
						act.app.logEvent("ACTION/ThrottleAlertPayments");
					} else {
						act.app.logEvent("ACTION/ThrottleAlertLegacy");
						int limit = act.app.getIntFeature("FEATURE.KeepImageLimit");
						String limitMessage = act.app.getFeature("FEATURE.KeepImageLimitMessage");
						if (limitMessage == null)
							limitMessage = "";
						String proName = act.app.getFeature("APB.Name");
						if (proName == null)
							proName = act.app.getFeature("NAME");
						String title = "Upgrade to " + proName + "!";
						String message = limitMessage.replace("%@", "" + proName).replace("%L", "" + limit);
						String proUrl = act.app.getFeature("APB.URL");

						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setCancelable(true);
						builder.setTitle(title);
						builder.setMessage(message);
						builder.setInverseBackgroundForced(true);
						builder.setPositiveButton("Upgrade to Pro!", new ThrottleYesListener(act, proUrl));
						builder.setNegativeButton("No Thanks", new ThrottleNoListener(act));
						AlertDialog dialog = builder.create();
						try {
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Over the limit the method returns true whichever prompt was shown.
					throttled = true;
				}
			}
		}
		return throttled;
	}

	/**
	 * Gives the status line the same blank, non-clickable state that showImage starts with.
	 */
	public static void resetStatusView(CollectionGalleryActivity act, TextView statusText) {
		statusText.setText(" ");
		statusText.setClickable(false);
		statusText.setOnClickListener(new NoOpClickListener(act));

	}

	public static void saveImage(CollectionGalleryActivity act, Bitmap bm, String base, TextView statusText) {
		String path = Environment.getExternalStorageDirectory().toString();
		// where records the last step reached, so a failure is logged with the step that threw.
		String where = "";
		String albumName = act.app.getFeature("GALLERY.DownloadDirectory");
		// Without a download directory feature, the album name is the view title or app name with
		// spaces removed.
		if (albumName == null) {
			albumName = act.app.getFeature("VIEW.Title");
			if (albumName == null)
				albumName = act.app.getFeature("NAME");
			albumName = albumName.replace(" ", "");
		}

		String albumPath = albumName;
		// From API level R the album is placed under the Documents directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && albumName != null && Environment.DIRECTORY_DOCUMENTS != null ) {
			albumPath = Environment.DIRECTORY_DOCUMENTS + "/" + albumName;
		}

		String mediaUri = null;
		if (albumPath != null) {
			try {
				// Names the file album-save-base plus the base's hashCode, so saving the same
				// image again replaces the old file, which is deleted first.
				String fileBase = albumName + "-save-" + base + base.hashCode();
				where = "newFileDir";
				File dest = new File(path + "/" + albumPath);
				where = "mkdir";
				dest.mkdirs();
				fileBase = fileBase + ".jpg";
				where = "newFile";
				File destFile = new File(dest, fileBase);
				where = "fileExists";
				if (destFile.exists()) {
					where = "fileDelete";
					destFile.delete();
				}
				where = "fileOut";
				FileOutputStream file = new FileOutputStream(destFile);
				where = "compressOut";
				// Writes JPEG at quality 95 and then closes the stream. Any exception leaves
				// mediaUri null, which reports a save error.
				bm.compress(Bitmap.CompressFormat.JPEG, 95, file);
				file.flush();
				file.close();

				where = "mediaURI";
				mediaUri = Uri.fromFile(destFile).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mediaUri != null) {
			try {
				// The media scanner broadcast makes the new file visible to gallery apps before
				// success is reported.
				act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(mediaUri)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			statusText.setText("< Saved to Album " + albumName + " >");
			act.app.logEvent("ACTION/ImageSaveImage");
		} else {
			statusText.setText("< Save Error >");
			act.app.logEvent("ACTION/ImageSaveError/" + where);
		}
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				if (imagePopup == null) {
					// A leftward drag of more than 50 pixels or an upward one of more than 100
					// counts as next. The opposite directions count as previous.
					if (e1.getX() - e2.getX() > 50
							|| (e1.getY() - e2.getY()) > 100) {
						if (hasNextPage)
							changePage(CollectionGalleryActivity.this, 1);

						return true;
					}
					if (e1.getX() - e2.getX() < -50
							|| (e1.getY() - e2.getY()) < -100) {
						if (hasPrevPage)
							changePage(CollectionGalleryActivity.this, -1);

						return true;
					}
				} else {
					if (e1.getX() - e2.getX() > 50
							|| (e1.getY() - e2.getY()) > 100) {
						// In the popup, next wraps from the last image to position 0, while
						// previous stops at position 0.
						boolean hasNext = (imageIndex + 1 < images.length());
						int position = imageIndex;

						if (hasNext) {
							position = imageIndex + 1;

							// pageIndex follows the image only when showImage accepts it, so
							// closePopup redraws the page that image belongs to.
							if (showImage(position))
								pageIndex = pageForIndex(position);

						} else {
							if (showImage(0))
								pageIndex = 0;
						}

						return true;
					}
					if (e1.getX() - e2.getX() < -50
							|| (e1.getY() - e2.getY()) < -100) {
						boolean hasPrev = (imageIndex > 0);
						int position = imageIndex;

						if (hasPrev) {
							position = imageIndex - 1;

							if (showImage(position))
								pageIndex = pageForIndex(position);

						}

						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
	}

	/**
	 * Wallpaper mode builds base_wfa_<scale>.jpg. Thumbnails use 320, and full images pick a scale
	 * by wallpaperHeight: 1700 or more gives 2000, 1200 gives 1600, 900 gives 1138, 560 gives 800,
	 * else 480. Example: height 1280 gives _wfa_1600.jpg. Otherwise the result is _tn0.jpg or
	 * .jpg.
	 */
	public final String buildImageUrl(String base, boolean thumbnail) {
		if (base == null)
			base = "";
		String url = cdnUrl + "/" + base;
		if (wallpaperMode) {
			String scale = null;
			int desiredHeight = wallpaperHeight;
			// A zero height is treated as 1138, which selects the 1138 rendition.
			if (desiredHeight == 0)
				desiredHeight = 1138;

			if (thumbnail) {
				scale = "320";
			} else {
				if (desiredHeight >= 1700) {
									scale = "2000";
				} else if (desiredHeight >= 1200) {
									scale = "1600";
				} else if (desiredHeight >= 900) {
									scale = "1138";
				} else if (desiredHeight >= 560) {
									scale = "800";
				} else {
									scale = "480";
				}
						// The chosen wallpaper size is logged on every full-size request.
						app.logEvent("ACTION/WallpaperSize/" + scale);
			}

			url += "_" + "wfa" + "_" + scale;
			url += ".jpg";
		} else {
			if (thumbnail)
				url += "_tn0.jpg";
			else
				url += ".jpg";
		}
		return url;
	}
}
