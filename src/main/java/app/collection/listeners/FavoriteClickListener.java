/*
 * Toggles an image's favorite state on tap: it clears the status view, asks the gallery whether
 * the key is already a favorite, saves the opposite state, then sets the status text, swaps the
 * star icon and logs an event. The gallery owns favorite storage, while the host supplies the
 * status view and the app logger.
 */
package app.collection.listeners;

import android.view.View;
import android.widget.ImageView;

import com.zalvonex.bible.R;
import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

public class FavoriteClickListener implements View.OnClickListener {
    public final CollectionGalleryActivity gallery;
    public final CollectionGalleryActivity host;
    public final JSONObject imageJson;
    public final ImageView favoriteIcon;
    public final String imageKey;

    public FavoriteClickListener(CollectionGalleryActivity host, CollectionGalleryActivity gallery,
            String imageKey, JSONObject imageJson, ImageView favoriteIcon) {
        this.host = host;
        this.gallery = gallery;
        this.imageKey = imageKey;
        this.imageJson = imageJson;
        this.favoriteIcon = favoriteIcon;
    }

    @Override
    public void onClick(final View v) {
        CollectionGalleryActivity.resetStatusView(host, host.statusText);
        // The branch is chosen from the state before saving. Adding logs two events, a generic one
        // and one keyed by the image, while removing logs only the keyed one.
        if (gallery.isFavorite(imageKey)) {
            gallery.saveFavorite(imageJson, false);
            host.statusText.setText("< Removed Favorite >");
            // Removal goes back to the unmarked star drawable; adding uses the marked one.
            favoriteIcon.setImageResource(R.drawable.i_rating_important);
            host.app.logEvent("ACTION/ImageFavoriteRemove/"
                    + imageKey);
        } else {
            gallery.saveFavorite(imageJson, true);
            host.statusText.setText("< Added Favorite >");
            favoriteIcon
                    .setImageResource(R.drawable.i_rating_important_marked);
            host.app.logEvent("ACTION/ImageFavoriteImage");
            host.app.logEvent("ACTION/ImageFavoriteImage/"
                    + imageKey);
        }
    }
}
