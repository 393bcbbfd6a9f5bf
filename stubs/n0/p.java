// Stand-in for AndroidX core's view helper (p): its map of views to their property animators (a).
package n0;

import android.view.View;

import java.util.WeakHashMap;

public class p {
    public static WeakHashMap<View, s_2> a = new WeakHashMap<>();
}
