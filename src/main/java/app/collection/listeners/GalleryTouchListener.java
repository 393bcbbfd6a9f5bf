/*
 * Touch listener that passes each event to the gallery activity's gestureDetector; returning false
 * lets the view run its own touch handling for events the detector ignores.
 */
package app.collection.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

public class GalleryTouchListener implements View.OnTouchListener {
    public final CollectionGalleryActivity activity;

    public GalleryTouchListener(CollectionGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (activity.gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }
}
