// Stand-in for AndroidX core's FontsContractCompat: only its font request callback type (FontRequestCallback), which fonts/* reach as a graphics.TypefaceCreator.CallbackAdapter.
package androidx.core.provider;

public class FontsContractCompat {
    /**
     * Empty here; AndroidX's FontRequestCallback has onTypefaceRetrieved and
     * onTypefaceRequestFailed.
     */
    public static class FontRequestCallback {
    }
}
