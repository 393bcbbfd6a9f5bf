// Stand-in for Material's NavigationBarView: the bottom navigation bar, a FrameLayout.
package com.google.android.material.navigation;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Concrete here; Material's NavigationBarView is abstract.
 */
public class NavigationBarView extends FrameLayout {
    public NavigationBarView(Context context) {
        super(context);
    }
}
