package com.google.android.material.navigation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.material.internal.p;

import java.util.List;

import n0.v_2;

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
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        v_2 insets = new v_2(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(5, 0, 24, 30)).build());
        d_2 listener = new d_2(null);

        View ltr = new View(context);
        listener.a(ltr, insets, new p.c_2(1, 2, 3, 4));
        assertEquals(List.of(6, 2, 27, 34), padding(ltr));

        View rtl = new View(context);
        rtl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        listener.a(rtl, insets, new p.c_2(1, 2, 3, 4));
        assertEquals(List.of(25, 2, 8, 34), padding(rtl));
    }
}
