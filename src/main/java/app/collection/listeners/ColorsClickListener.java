/*
 * Click handler that passes its activity and the key "colors" to CollectionActivity's static
 * openBrowseCategory helper, so a tap opens that browse category.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class ColorsClickListener implements View.OnClickListener {

    public final CollectionActivity hostActivity;
    public final CollectionActivity activity;

    public ColorsClickListener(CollectionActivity hostActivity, CollectionActivity activity) {
        this.hostActivity = hostActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CollectionActivity.openBrowseCategory(activity, "colors");
    }
}
