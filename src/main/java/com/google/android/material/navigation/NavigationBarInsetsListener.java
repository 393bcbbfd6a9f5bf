/*
 * Works as a window-insets callback: it pads a view by the system window insets on top of the
 * padding the view started with, and hands the insets back. The top padding stays at its initial
 * value because no top inset is added.
 */
package com.google.android.material.navigation;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Adds the system window insets to the view's initial relative padding,
 * swapping the horizontal insets for right-to-left layouts.
 */
public class NavigationBarInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
  /**
   * The argument is not used or stored.
   */
  public NavigationBarInsetsListener(NavigationBarView navigationBarView) {

  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(
          View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
    // Changes the passed padding object itself, so its fields hold the summed values by the time
    // setPaddingRelative reads them.
    initialPadding.bottom += insets.getSystemWindowInsetBottom();
    // The direction is read on every call, so the swap follows the layout direction the view has
    // when the insets arrive.
    boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    int leftInset = insets.getSystemWindowInsetLeft();
    int rightInset = insets.getSystemWindowInsetRight();
    // Padding is start/end based, so in RTL the two horizontal values swap: RTL with a left inset
    // of 0 and a right inset of 24 adds 24 to the start side.
    initialPadding.start += isRtl ? rightInset : leftInset;
    initialPadding.end += isRtl ? leftInset : rightInset;
    // Each call adds the insets to whatever the passed object already holds, so reusing one
    // RelativePadding across calls would add the insets more than once.
    view.setPaddingRelative(
            initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);
    // Returns the insets exactly as they were received.
    return insets;
  }
}
