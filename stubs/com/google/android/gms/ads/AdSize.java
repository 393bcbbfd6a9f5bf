// Stand-in for Google Mobile Ads' AdSize: names the banner format; the stand-in's AdView takes its size from the layout the app gives it.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
