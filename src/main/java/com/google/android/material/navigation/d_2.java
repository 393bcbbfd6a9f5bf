package com.google.android.material.navigation;

import android.view.View;

import com.google.android.material.internal.p;

import java.util.WeakHashMap;

import n0.s_2;
import n0.v_2;

/**
 * Adds the system window insets to the view's initial relative padding,
 * swapping the horizontal insets for right-to-left layouts.
 */
public class d_2 implements p.b_2 {
  /**
   * The argument is not used or stored.
   */
  public d_2(NavigationBarView navigationBarView) {

  }

  @Override
  public v_2 a(View view, v_2 insets, p.c_2 initialPadding) {
    // Changes the passed padding object itself, so its fields hold the summed values by the time
    // setPaddingRelative reads them.
    initialPadding.d += insets.b();
    WeakHashMap<View, s_2> viewProperties = n0.p.a;
    boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    int leftInset = insets.c();
    int rightInset = insets.d();
    // Padding is start/end based, so in RTL the two horizontal values swap: RTL with c()=0 and
    // d()=24 adds 24 to the start side.
    initialPadding.a += isRtl ? rightInset : leftInset;
    initialPadding.c += isRtl ? leftInset : rightInset;
    view.setPaddingRelative(
            initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d);
    return insets;
  }
}
