// Stand-in for Material's view helpers (p): the window insets listener (b_2) and the view's initial relative padding (c_2).
package com.google.android.material.internal;

import android.view.View;

import n0.v_2;

public class p {

    public interface b_2 {
        v_2 a(View view, v_2 insets, c_2 initialPadding);
    }

    /** Relative padding: a start, b top, c end, d bottom. */
    public static class c_2 {
        public int a;
        public int b;
        public int c;
        public int d;

        public c_2(int start, int top, int end, int bottom) {
            a = start;
            b = top;
            c = end;
            d = bottom;
        }
    }
}
