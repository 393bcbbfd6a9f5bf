/*
 * Touch listener that feeds each touch event to the activity's gesture detector and reports the
 * event as consumed only when the detector handles it.
 */
package app.collection.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

public class GalleryTouchDelegate implements View.OnTouchListener {

    public final CollectionGalleryActivity activity;

    public GalleryTouchDelegate(CollectionGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
