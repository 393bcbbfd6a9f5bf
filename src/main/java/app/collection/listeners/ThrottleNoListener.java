/*
 * Handles the negative button of the legacy throttle alert. It only logs a decline event through
 * the host's app and does nothing else.
 */
package app.collection.listeners;

import android.content.DialogInterface;

import com.zalvonex.collection.CollectionGalleryActivity;

public class ThrottleNoListener implements DialogInterface.OnClickListener {
    public final CollectionGalleryActivity host;

    public ThrottleNoListener(CollectionGalleryActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.app.logEvent("ACTION/ThrottleAlertLegacy/No");
    }
}
