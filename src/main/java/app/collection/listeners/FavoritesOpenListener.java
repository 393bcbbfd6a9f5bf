/*
 * Tap handler that sets targetActivity.bonusAppLaunched, then starts CollectionGalleryActivity
 * from activity with request code 0 and the "category" extra set to "Favorites", so the gallery
 * opens on that category; no event is logged.
 */
package app.collection.listeners;

import android.content.Intent;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

public class FavoritesOpenListener implements View.OnClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public FavoritesOpenListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onClick(View view) {
		targetActivity.bonusAppLaunched = true;
		Intent intent = new Intent(view.getContext(), CollectionGalleryActivity.class);
		// The value is a fixed category name, not a display title, so no "categoryDisplay" extra
		// is sent.
		intent.putExtra("category", "Favorites");
		activity.startActivityForResult(intent, 0);
	}

}
