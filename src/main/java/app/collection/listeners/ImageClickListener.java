/*
 * Handles taps on a gallery image. In full-screen mode a tap hides the image and resets the status
 * view. Otherwise, when a feature flag allows it, a tap opens a "More..." dialog whose buttons
 * open the image or its source page in a browser. In either case outside full-screen mode, the
 * artist link is then written to the status text.
 */
package app.collection.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

public class ImageClickListener implements View.OnClickListener {
    public final CollectionGalleryActivity host;
    public final CollectionGalleryActivity gallery;
    public final ImageView imageView;
    public final JSONObject imageJson;

    public ImageClickListener(CollectionGalleryActivity host, CollectionGalleryActivity gallery,
            ImageView imageView, JSONObject imageJson) {
        this.host = host;
        this.gallery = gallery;
        this.imageView = imageView;
        this.imageJson = imageJson;
    }

    @Override
    public void onClick(final View v) {
        // Full-screen mode only hides this image view and resets the status line, so no dialog is
        // shown and no artist link is set.
        if (gallery.fullScreen) {
            imageView.setVisibility(View.GONE);
            CollectionGalleryActivity.resetStatusView(host, host.statusText);
        } else {
            // The dialog needs the feature value to be exactly 1 and the status text to be
            // clickable at that moment; if either check fails, only the artist link below is
            // applied.
            if (host.app.getIntFeature("GALLERY.ImageClickMore") == 1
                    && host.statusText.isClickable()) {
                // The dialog is built on the gallery's context, while the browser intents are
                // started from the host activity.
                AlertDialog.Builder dialog = new AlertDialog.Builder(gallery);
                dialog.setCancelable(true);
                dialog.setTitle("More...");
                dialog.setInverseBackgroundForced(true);
                // org.json's optString returns an empty string rather than null for a missing key,
                // so a missing "img" entry simply fails the scheme test below.
                final String url = imageJson.optString("img");
                if (url != null) {
                    // Only values beginning with "http:" or "https:" get the "View original image"
                    // button; a bare path or an empty value leaves the dialog with just the other
                    // two buttons.
                    if (url.matches("^https?:.*$")) {
                        dialog.setPositiveButton("View original image",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        host.app.logEvent("ACTION/MoreOriginal");
                                        Intent browse = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(url));
                                        host.startActivity(browse);
                                    }
                                });
                    }
                }
                // "Visit Page" is always added and reads "src" only when tapped, so the URI is
                // parsed from whatever the JSON holds at that time.
                dialog.setNeutralButton("Visit Page",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                host.app.logEvent("ACTION/MorePage");
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(imageJson.optString("src")));
                                host.startActivity(browse);
                            }
                        });
                dialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                host.app.logEvent("ACTION/MoreCancel");
                            }
                        });
                AlertDialog box = dialog.create();
                box.show();
            }
            // This runs whether or not a dialog was shown, so the status line is updated even
            // while the dialog is open.
            host.setArtistLink(host.statusText, imageJson);
        }
    }
}
