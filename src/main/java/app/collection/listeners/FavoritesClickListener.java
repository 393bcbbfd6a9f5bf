/*
 * On a tap, sets targetActivity.bonusAppLaunched and opens CollectionGalleryActivity for a result,
 * passing the fixed category "Favorites" in the "category" extra; unlike the bonus-app handlers it
 * logs no event.
 */
package app.collection.listeners;

import android.content.Intent;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

public class FavoritesClickListener implements View.OnClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public FavoritesClickListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onClick(View item) {
		targetActivity.bonusAppLaunched = true;
		Intent intent = new Intent(item.getContext(), CollectionGalleryActivity.class);
		// The gallery reads this "category" extra, the same key TopicClickListener fills with a
		// topic name.
		intent.putExtra("category", "Favorites");
		activity.startActivityForResult(intent, 0);
	}
}
