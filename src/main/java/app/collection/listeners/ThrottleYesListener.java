/*
 * Handles the positive button of the legacy throttle alert. It logs an accept event, then opens
 * the stored URL with an ACTION_VIEW intent started from the host activity, so the app that
 * handles that URI takes over.
 */
package app.collection.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvonex.collection.CollectionGalleryActivity;

public class ThrottleYesListener implements DialogInterface.OnClickListener {
    public final CollectionGalleryActivity host;
    public final String url;

    public ThrottleYesListener(CollectionGalleryActivity host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.app.logEvent("ACTION/ThrottleAlertLegacy/Yes");
        Intent browse = new Intent(Intent.ACTION_VIEW);
        // The string is parsed only on click, not in the constructor, so an invalid value surfaces
        // only when this button is pressed.
        browse.setData(Uri.parse(url));
        host.startActivity(browse);
    }
}
