/*
 * Click handler that, only while the host activity is in full-screen mode, switches the thumb view
 * between visible and gone and updates the activity's status text to match.
 */
package app.collection.listeners;

import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

public class ThumbToggleListener implements View.OnClickListener {

    public final CollectionGalleryActivity activity;
    public final CollectionGalleryActivity hostActivity;
    public final ImageView thumb;
    public final JSONObject info;

    public ThumbToggleListener(CollectionGalleryActivity activity, CollectionGalleryActivity hostActivity, ImageView thumb, JSONObject info) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        this.thumb = thumb;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Outside full-screen mode the click is ignored.
        if (hostActivity.fullScreen) {
            if (thumb.getVisibility() == View.VISIBLE) {
                // Hiding the thumb resets the status view, while showing it again puts the artist
                // link for info back into the status text.
                thumb.setVisibility(View.GONE);
                CollectionGalleryActivity.resetStatusView(activity, activity.statusText);
            } else {
                thumb.setVisibility(View.VISIBLE);
                activity.setArtistLink(activity.statusText, info);
            }
        }
    }
}
