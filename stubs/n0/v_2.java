// Stand-in for AndroidX core's window insets wrapper (v_2): b() bottom, c() left, d() right system window inset.
package n0;

import android.view.WindowInsets;

public class v_2 {
    public final WindowInsets insets;

    public v_2(WindowInsets insets) {
        this.insets = insets;
    }

    public int b() {
        return insets.getSystemWindowInsetBottom();
    }

    public int c() {
        return insets.getSystemWindowInsetLeft();
    }

    public int d() {
        return insets.getSystemWindowInsetRight();
    }
}
