// Stand-in for AndroidX core's ContextCompat: permission check through the platform (API 23+).
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
