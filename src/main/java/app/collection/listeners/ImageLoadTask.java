/*
 * Each task loads one bitmap for one ImageView: onPreExecute records the gallery's page and image
 * index, doInBackground finds and resizes the bitmap, and onPostExecute shows it and can also
 * paint backgroundLayout. isStale compares the recorded indices with the live activity at several
 * steps, so work for an image the user has already left is dropped. Tasks share app.imageCache,
 * keyed by URL. A caller constructs the task, sets the optional fields backgroundLayout and
 * fallbackUrl, then calls load once.
 */
package app.collection.listeners;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.zalvonex.bible.R;
import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.main.MainApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Loads one image into an ImageView off the UI thread. It tries, in order: the in-memory map
 * app.imageCache, a gzipped asset under cache/, the download at imageUrl, then fallbackUrl. A result
 * is dropped if the gallery has moved on since the task started.
 */
public class ImageLoadTask extends AsyncTask {
	/**
	 * Indices recorded in onPreExecute; isStale compares them against activity.pageIndex and
	 * activity.imageIndex.
	 */
	public int startPageIndex;
	public int startImageIndex;
	public CollectionGalleryActivity activity;
	public final WeakReference<ImageView> viewRef;
	public boolean showProgress = false;
	public String imageUrl;
	/**
	 * Bitmap handed to onPostExecute, kept even when the view is no longer updated.
	 */
	public Bitmap result;
	public AssetManager assets;
	/**
	 * Set in the constructor; the gzipped asset cache is read only when this is true.
	 */
	public boolean cacheEnabled = false;
	public Bitmap placeholder;
	public MainApplication app;
	/**
	 * When non-null, scaleToView leaves bitmaps at their full size and applyBackground also paints
	 * this layout.
	 */
	public TableLayout backgroundLayout;
	/**
	 * Second source, downloaded only when imageUrl returns null or fewer than 100 bytes.
	 */
	public String fallbackUrl;
	
	public ImageLoadTask(ImageView imageView, MainApplication appParam, CollectionGalleryActivity activityParam, Bitmap placeholderParam, boolean showProgressParam) {
		this.app = appParam;
		this.activity = activityParam;
		assets = activity.getAssets();
		// Only a feature value of exactly 1 turns the asset cache on.
		cacheEnabled = app.getIntFeature("CACHE.ImageAssets") == 1; 
		this.showProgress = showProgressParam;
		// Use a WeakReference to ensure the ImageView can be garbage collected
		viewRef = new WeakReference<>(imageView);
		if (imageView == null)
			throw new RuntimeException("no imageView passed to ImageLoad() constructor");
		if (appParam == null)
			throw new RuntimeException("no appParam passed to ImageLoad() constructor");
		this.placeholder = placeholderParam;
	}

	@SuppressLint("NewApi")
	public void load(String myLinkParam) {
		try {
			// Uses the thread pool so several images load in parallel; running the same task a
			// second time throws, and that exception is only printed.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{myLinkParam});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole body in 4096-byte chunks and returns it, or null when the task went stale
	 * after connecting or any exception occurred.
	 */
	public byte[] download(String fileUrl) {
		// creates an http connection to download the file.
		HttpURLConnection conn = null;
		InputStream input = null;
		byte[] image = null;
		try {
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Checked before getInputStream so that no body is read for an image the user has
			// already left.
			if (isStale()) return null;
			input = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int n = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			while ((n = input.read(buffer)) != -1) {
				if (n > 0)
					bos.write(buffer, 0, n);
			}
			image = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return image;
	}
	
	// True when the gallery has moved to another image or page since this task started
	public boolean isStale() {
		// Without an activity there is nothing to compare against, so the task never counts as
		// stale.
		if (activity == null)
			return false;
		// While the popup is open, only the image index matters; otherwise only the page index
		// does.
		if ((activity != null) && (activity.imagePopup != null)) {
			if (startImageIndex != activity.imageIndex) {
				return true;
			}
		} else if ((activity != null) && (startPageIndex != activity.pageIndex)) {
			return true;
		}
		return false;
	}

	/**
	 * Scales the bitmap so its height equals app.screenWidth, then crops from the center. Example:
	 * with screenWidth 1080, a 2000x1500 bitmap becomes 1440x1080; if 1440 is not above
	 * app.screenHeight, nothing is cropped horizontally.
	 */
	public final void applyBackground(Bitmap bitmap) {
		ImageView view = viewRef.get();
		if ((backgroundLayout != null) && (bitmap != null)) {
			bitmap.getHeight();
			bitmap.getWidth();
			float newHeight = app.screenWidth * 1;
			if(bitmap.getHeight() > 0) {
				float resizeRatio = (newHeight) / bitmap.getHeight();
				if (newHeight != bitmap.getHeight())
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * resizeRatio), (int)(bitmap.getHeight() * resizeRatio), true);
			}
			view.getDrawable();
			int bmWidth = bitmap.getWidth(), bmHeight = bitmap.getHeight(), marginX = 0, marginY = 0;
			if (bmWidth > app.screenHeight) {
				marginX = (bmWidth - app.screenHeight) / 2;
				bmWidth = app.screenHeight;
			}
			if (bmHeight > app.screenWidth) {
				marginY = (bmHeight - app.screenWidth) / 2;
				bmHeight = app.screenWidth;
			}
			// The banner height is subtracted from the crop height, so the bottom of the image is
			// not shown behind the banner.
			bmHeight -= activity.getBannerHeight();
			Bitmap bitmapCropped = Bitmap.createBitmap(bitmap, marginX, marginY, bmWidth, bmHeight);
			BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmapCropped);
			backgroundLayout.setBackgroundDrawable(drawable);
		}
	}
	
	// Decode image in background.
	@Override
	public Object doInBackground(Object[] params) {
		// Sources are tried in a fixed order: memory cache, then asset cache, then imageUrl, then
		// fallbackUrl. The first one that yields a bitmap is returned, and a stale task returns
		// null.
		imageUrl = ((String[]) params)[0];
		if (isStale()) return null;
		Bitmap finalBitmap = null;
		try {
			Bitmap bitmap;
			byte[] bytes = null;
			Object cachedBitmap = app.imageCache.get(imageUrl);
			if ((cachedBitmap == null) && (assets != null) && cacheEnabled) {
				try {
					// Strips the path and the trailing ".jpg", so "a/b/rose.jpg" is looked up as
					// "cache/rose.skj".
					String assetFilename = imageUrl.replaceAll("^.*/", "").replaceAll(".jpg$", "");
					InputStream inputStream = null;
					try {
						inputStream = assets.open("cache/"+assetFilename+".skj");
					} catch (Exception noCacheFile) {
					}
					if (inputStream != null){
						GZIPInputStream gStream = new GZIPInputStream(new BufferedInputStream(inputStream));
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int i;
						while ((i = gStream.read(buffer)) != -1) {
							byteStream.write(buffer, 0, i);
						}
						gStream.close();
						// The asset holds gzipped Base64 text, which is unzipped first and then
						// decoded to image bytes.
						byte[] byteArray = Base64.decode(byteStream.toByteArray(), Base64.DEFAULT);
						Bitmap candidateBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						if ((candidateBitmap != null) && (candidateBitmap.getWidth() > 0)) {
							// Asset hits are stored in the cache already scaled to the view,
							// unlike downloads, which are stored before scaling.
							Bitmap scaledBitmap = scaleToView(candidateBitmap);
							app.imageCache.put(imageUrl, scaledBitmap);
							return scaledBitmap;
						}
					}
				} catch (Exception badCacheEx) {
					badCacheEx.printStackTrace();
				}
			}
			// A memory hit is rescaled for this view each time, because the cached bitmap may have
			// been stored at a different size.
			if (cachedBitmap != null) {
				bitmap = (Bitmap) cachedBitmap;
				return scaleToView(bitmap);
			}
			// Matches names ending in three digits that start with 8 or 9, or in four digits,
			// before ".jpg": "page812.jpg" matches, "page512.jpg" does not.
			if ((activity.wallpaperMode == true) && (imageUrl.matches("^.*([0-9][0-9]|[89])[0-9][0-9].jpg$"))) {
				try {
					Thread gc = new Thread(new GcRunnable(this));
					gc.start();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			try {
				options.inPurgeable = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				if (isStale()) return null;
				bytes = download(imageUrl);
				if (isStale()) return null;
			} catch (Exception downloadEx) {
				downloadEx.printStackTrace();
			}
			// A body under 100 bytes is treated as unusable.
			if ((fallbackUrl != null) && ((bytes == null) || (bytes.length < 100)))
				bytes = download(fallbackUrl);
			if ((bytes == null) || (isStale())) return null;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			if (bitmap == null) return finalBitmap;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			final int maxDisplayWidth = 2048;
			final int maxDisplayHeight = 2048;
			try {
				if ((bitmapWidth > maxDisplayWidth) || (bitmapHeight > maxDisplayHeight)) {
					// One factor for both sides keeps the aspect ratio
					float resizeScale = 1;
					if (bitmapWidth > maxDisplayWidth)
						resizeScale = (float) bitmapWidth / (float) maxDisplayWidth;
					if ((bitmapHeight > maxDisplayHeight) && (bitmapHeight > bitmapWidth))
						resizeScale = (float) bitmapHeight / (float) maxDisplayHeight;
					Bitmap candidateBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth / resizeScale), (int) (bitmapHeight / resizeScale), false);
					if (candidateBitmap != null)
						finalBitmap = candidateBitmap;
				} else {
					finalBitmap = bitmap;
				}
			} catch (Exception scaleEx) {
				scaleEx.printStackTrace();
				return bitmap;
			}
			// The limit uses the size before scaling, so a 1200x1000 download (exactly 1,200,000
			// pixels) is not cached.
			if ((finalBitmap != null) && ((bitmapWidth * bitmapHeight) < 1200000))
				app.imageCache.put(imageUrl, finalBitmap);
			return scaleToView(finalBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalBitmap;
	}

	/**
	 * Shrinks the bitmap by one ratio, the smaller of the height and width fits, so it fits the
	 * view. Example: a 1000x600 bitmap in a 500x400 view gives ratios 0.667 and 0.5, so 0.5 is
	 * used and the result is 500x300. An unmeasured view (width or height 0) or a missing view
	 * returns the bitmap unchanged.
	 */
	public Bitmap scaleToView(Bitmap bitmapParam) {
		if (backgroundLayout != null)
			return bitmapParam;
		try {
			if (viewRef == null)
				return bitmapParam;
			ImageView view = viewRef.get();
			if (view == null)
				return bitmapParam;
			int viewWidth = view.getWidth(), viewHeight = view.getHeight();
			if ((viewWidth == 0) || (viewHeight == 0))
				return bitmapParam;
			float heightResizeRatio = 1, widthResizeRatio = 1, resizeRatio = 1;
			if(bitmapParam.getHeight() > viewHeight) {
				heightResizeRatio = (viewHeight * 1) / (float)bitmapParam.getHeight() * 1;
			}
			if (bitmapParam.getWidth() > viewWidth) {
				widthResizeRatio = (viewWidth * 1) / (float)bitmapParam.getWidth() * 1;
			}
			if (heightResizeRatio < widthResizeRatio)
				resizeRatio = heightResizeRatio;
			else
				resizeRatio = widthResizeRatio;
			// A ratio of 1 or more means no shrink is needed; a ratio of 0.01 or less is treated
			// as a bad measurement and the bitmap is left unchanged.
			if (resizeRatio >= 1 || resizeRatio <= .01)
				return bitmapParam;
			bitmapParam = Bitmap.createScaledBitmap(bitmapParam, (int)(bitmapParam.getWidth() * resizeRatio), (int)(bitmapParam.getHeight() * resizeRatio), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapParam;
	}

	// once the image is downloaded, associates it to the imageView
	@Override
	public void onPostExecute(Object data) {
		result = (Bitmap) data;
		// A late result is dropped so it does not overwrite the image now on screen.
		if (isStale()) return;
		if ((result != null) && (viewRef != null)) {
			ImageView view = viewRef.get();
			if (activity != null) {
				// The shared popup spinner is hidden only by tasks created with showProgress set.
				if ((activity.popupProgress != null) && (showProgress)) {
					activity.popupProgress.setVisibility(View.INVISIBLE);
				}
			}
			if (view != null) {
				view.setImageBitmap(result);
				applyBackground(result);
			}
		}
	}

	@Override
	public void onPreExecute() {
		if (activity != null) {
			// Runs on the UI thread before doInBackground starts, so the recorded indices are the
			// ones every isStale check uses.
			startPageIndex = activity.pageIndex;
			startImageIndex = activity.imageIndex;
		}
		if (viewRef != null) {
			ImageView view = viewRef.get();
			if (view != null) {
				// Without a placeholder, the view is set to the R.drawable.trans resource.
				if (placeholder != null) {
					view.setImageBitmap(scaleToView(placeholder));
					applyBackground(placeholder);
				} else {
					view.setImageResource(R.drawable.trans);
				}
			}
		}
	}

}
