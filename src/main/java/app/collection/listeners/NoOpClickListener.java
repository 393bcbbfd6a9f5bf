/*
 * Click listener that ignores every click; the activity passed to its constructor is not stored.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(CollectionGalleryActivity collectionGalleryActivity) {
    }

    @Override
    public void onClick(final View v) {
    }
}
