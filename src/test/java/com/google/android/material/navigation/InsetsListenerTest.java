/*
 * Drives NavigationBarInsetsListener with system window insets of left 5, top 0, right 24 and
 * bottom 30. The initial relative padding is start 1, top 2, end 3 and bottom 4, and the test then
 * reads the view's resulting padding.
 */
package com.google.android.material.navigation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsetsListenerTest {

    static List<Integer> padding(View view) {
        return List.of(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(),
                view.getPaddingBottom());
    }

    @Test
    public void addsInsetsToRelativePaddingSwappedInRtl() {
        Context context = RuntimeEnvironment.getApplication();
        // Without the RTL support flag, the view would resolve to left-to-right even after
        // setLayoutDirection(RTL).
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(5, 0, 24, 30)).build());
        NavigationBarInsetsListener listener = new NavigationBarInsetsListener(null);

        View ltr = new View(context);
        // Each call gets a new RelativePadding, because the listener changes the one it is given.
        listener.onApplyWindowInsets(ltr, insets, new ViewUtils.RelativePadding(1, 2, 3, 4));
        // Left-to-right: the start becomes 1 + 5 = 6, the end 3 + 24 = 27, the bottom 4 + 30 = 34,
        // and the top stays 2.
        assertEquals(List.of(6, 2, 27, 34), padding(ltr));

        View rtl = new View(context);
        rtl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        listener.onApplyWindowInsets(rtl, insets, new ViewUtils.RelativePadding(1, 2, 3, 4));
        // Right-to-left swaps the insets: the start becomes 1 + 24 = 25 and the end 3 + 5 = 8.
        assertEquals(List.of(25, 2, 8, 34), padding(rtl));
    }
}
