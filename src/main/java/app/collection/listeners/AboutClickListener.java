/*
 * Click handler that logs "ACTION/About" through the activity's app, then has the activity show
 * the artist link for the stored info in its status text view.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

public class AboutClickListener implements View.OnClickListener {
    public final CollectionGalleryActivity activity;
    public final JSONObject info;

    public AboutClickListener(CollectionGalleryActivity activity, JSONObject info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        activity.app.logEvent("ACTION/About");
        activity.setArtistLink(activity.statusText, info);
    }
}
