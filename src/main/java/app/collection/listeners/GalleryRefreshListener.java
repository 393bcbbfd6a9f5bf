/*
 * Click handler that closes the popup of the gallery activity held in activity by calling its
 * closePopup method; hostActivity is kept alongside but is not used.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

public class GalleryRefreshListener implements View.OnClickListener {
    public final CollectionGalleryActivity hostActivity;
    public final CollectionGalleryActivity activity;

    public GalleryRefreshListener(CollectionGalleryActivity hostActivity, CollectionGalleryActivity activity) {
        this.hostActivity = hostActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closePopup();
    }
}
