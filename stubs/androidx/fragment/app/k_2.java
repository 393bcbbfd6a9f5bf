// Stand-in for AndroidX's DialogFragment (obfuscated k_2): without a fragment manager, show(activity) runs H, shows the Dialog that k0 builds, and onDismiss is called when it closes.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

public abstract class k_2 implements DialogInterface.OnDismissListener {
    /** The layout inflater, once V has made it. */
    public LayoutInflater a0;
    private FragmentActivity activity;

    public void show(FragmentActivity activity) {
        this.activity = activity;
        H(null);
        Dialog dialog = k0(null);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /** onCreate. */
    public void H(Bundle savedInstanceState) {
    }

    /** onCreateDialog. */
    public abstract Dialog k0(Bundle savedInstanceState);

    /** getActivity: the activity it is shown on. */
    public FragmentActivity h() {
        return activity;
    }

    /** requireContext. */
    public Context Y() {
        return activity;
    }

    /** onGetLayoutInflater. */
    public LayoutInflater V(Bundle savedInstanceState) {
        a0 = activity.getLayoutInflater();
        return a0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
