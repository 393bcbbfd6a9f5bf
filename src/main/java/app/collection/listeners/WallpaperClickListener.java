/*
 * Saves the currently loaded gallery bitmap when tapped. Once a bitmap exists and the throttle
 * check passes, it either asks through a dialog whether to set the bitmap as the wallpaper or save
 * it to the photo gallery, or saves it to the gallery directly. The gallery supplies the status
 * text, the app features, logging and the wallpaper manager, while dialogContext is only the
 * context the dialog is built on.
 */
package app.collection.listeners;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zalvonex.collection.CollectionGalleryActivity;

import java.io.IOException;

public class WallpaperClickListener implements View.OnClickListener {
    public final CollectionGalleryActivity gallery;
    public final CollectionGalleryActivity dialogContext;
    public final ImageLoadTask image;
    public final String imagePath;

    public WallpaperClickListener(CollectionGalleryActivity gallery,
            ImageLoadTask image, CollectionGalleryActivity dialogContext, String imagePath) {
        this.gallery = gallery;
        this.image = image;
        this.dialogContext = dialogContext;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(final View v) {
        // Nothing happens until the load task has produced either the final bitmap or a
        // placeholder; the final result is preferred when both exist.
        if (image.result != null || image.placeholder != null) {
            // The status text's click listener is replaced with an empty one before the throttle
            // check, so it stays inert even when the throttle stops this flow.
            gallery.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
            // When checkThrottle returns true, the flow stops before any dialog or save.
            if (CollectionGalleryActivity.checkThrottle(gallery)) {
                return;
            }
            // The bitmap is chosen once, at click time, and captured by both dialog buttons; a
            // final result that finishes loading after this click is not used by them.
            final Bitmap picture = image.result != null ? image.result
                    : image.placeholder;
            // The choice dialog needs the feature value to be exactly 1 and a non-null wallpaper
            // manager; otherwise the image goes straight to the photo gallery.
            if (gallery.app.getIntFeature("GALLERY.SaveWallpaper") == 1
                    && gallery.wallpaperManager != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
                dialog.setCancelable(true);
                dialog.setTitle(gallery.app
                        .getFeature("GALLERY.SaveWallpaperTitle"));
                dialog.setMessage(gallery.app
                        .getFeature("GALLERY.SaveWallpaperMessage"));
                dialog.setInverseBackgroundForced(true);
                dialog.setPositiveButton("Wallpaper",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                TextView statusView = gallery.statusText;
                                WallpaperManager wallpaperManager = gallery.wallpaperManager;
                                // The manager field is read again when the button is pressed
                                // rather than reusing the earlier check, so a null manager at that
                                // point silently does nothing.
                                if (wallpaperManager != null) {
                                    try {
                                        // An IOException from setBitmap is caught here and turned
                                        // into an error status plus a separate log event; the
                                        // success text and event are only set after setBitmap
                                        // returns.
                                        wallpaperManager.setBitmap(picture);
                                        statusView
                                                .setText("< Save Wallpaper Success! >");
                                        gallery.app.logEvent("ACTION/Wallpaper");
                                    } catch (IOException e) {
                                        statusView
                                                .setText("< Save Wallpaper Error >");
                                        e.printStackTrace();
                                        gallery.app.logEvent("ACTION/WallpaperError");
                                    }
                                }
                            }
                        });
                dialog.setNegativeButton("Photo Gallery",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // This is the same save path as the no-dialog branch, so both
                                // record their outcome through the gallery's status text.
                                CollectionGalleryActivity.saveImage(gallery, picture, imagePath, gallery.statusText);
                            }
                        });
                AlertDialog box = dialog.create();
                // Any exception from show is printed and swallowed; in that case neither button
                // ever runs, so nothing is saved.
                try {
                    box.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CollectionGalleryActivity.saveImage(gallery, picture, imagePath, gallery.statusText);
            }
        }
    }
}
