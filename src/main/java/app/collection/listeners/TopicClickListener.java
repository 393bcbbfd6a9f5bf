/*
 * List-item handler that turns the tapped topic title into a category name and opens
 * CollectionGalleryActivity for a result. The category goes in the "category" extra and the shown
 * title in "categoryDisplay". The title is read from activity.categoryList at the tapped position,
 * not from the parent argument, so the two are expected to be the same list.
 */
package app.collection.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

public class TopicClickListener implements AdapterView.OnItemClickListener {
	public final CollectionActivity activity;
	public final CollectionActivity targetActivity;

	public TopicClickListener(CollectionActivity activity, CollectionActivity targetActivity) {
		this.activity = activity;
		this.targetActivity = targetActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		String category = null;
		String value = activity.categoryList.getItemAtPosition(position).toString();
		// Map the displayed title to its category, falling back to the title itself
		try {
			// A missing titleMap, a null lookup, or a lookup that throws all send the title itself
			// as the category, so the gallery always receives a non-null category.
			if (activity.titleMap != null)
				category = activity.titleMap.getString(value);
			if (category == null)
				category = value;
		} catch (Exception e) {
			category = value;
		}
		activity.app.getIntFeature("FEATURE.GalleryTopicsLock");
		// Set before startActivityForResult, like the other gallery and bonus-app handlers.
		targetActivity.bonusAppLaunched = true;
		Intent intent = new Intent(parent.getContext(), CollectionGalleryActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("categoryDisplay", value);
		activity.startActivityForResult(intent, 0);
	}
}
