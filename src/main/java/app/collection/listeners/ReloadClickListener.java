/*
 * Click handler that calls showUpgradeDialog on the stored collection activity, so tapping the
 * attached view opens that dialog.
 */
package app.collection.listeners;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

public class ReloadClickListener implements View.OnClickListener {

    public final CollectionActivity hostActivity;

    public ReloadClickListener(CollectionActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        hostActivity.showUpgradeDialog();
    }
}
