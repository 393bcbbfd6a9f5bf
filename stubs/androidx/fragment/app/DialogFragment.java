// Stand-in for AndroidX's DialogFragment: without a fragment manager, show(activity) runs onCreate, shows the Dialog that onCreateDialog builds, and onDismiss is called when it closes.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class DialogFragment implements DialogInterface.OnDismissListener {
    /** The layout inflater, once onGetLayoutInflater has made it. */
    public LayoutInflater mLayoutInflater;
    private FragmentActivity activity;

    public void show(FragmentActivity activity) {
        this.activity = activity;
        onCreate(null);
        Dialog dialog = onCreateDialog(null);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public abstract Dialog onCreateDialog(Bundle savedInstanceState);

    /** The activity it is shown on. */
    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Gives null before show has run; AndroidX throws IllegalStateException when the fragment is
     * not attached.
     */
    public Context requireContext() {
        return activity;
    }

    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        mLayoutInflater = activity.getLayoutInflater();
        return mLayoutInflater;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
