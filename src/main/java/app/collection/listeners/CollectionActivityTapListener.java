/*
 * Click handler that hands the stored activity to CollectionActivity's static toggleBrowseView
 * helper on every tap of the attached view.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class CollectionActivityTapListener implements View.OnClickListener {

    public final CollectionActivity activity;

    public CollectionActivityTapListener(CollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CollectionActivity.toggleBrowseView(activity);
    }
}
