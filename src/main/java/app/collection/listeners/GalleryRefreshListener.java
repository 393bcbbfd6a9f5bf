package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

public class GalleryRefreshListener implements View.OnClickListener {
    public final CollectionGalleryActivity hostActivity;
    public final CollectionGalleryActivity activity;

    public GalleryRefreshListener(CollectionGalleryActivity activity, CollectionGalleryActivity hostActivity) {
        this.hostActivity = activity;
        this.activity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.closePopup();
    }
}
