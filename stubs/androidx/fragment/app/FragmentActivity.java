// Stand-in for AndroidX's FragmentActivity: the app uses nothing beyond a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
