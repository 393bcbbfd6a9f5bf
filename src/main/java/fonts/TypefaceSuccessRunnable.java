package fonts;

import android.graphics.Typeface;

import graphics.TypefaceCreator;
import resources.FontResources;

/**
 * Delivers a loaded typeface to the font callback held by the given
 * {@link androidx.savedstate.d_2}, if it has one.
 */
public class TypefaceSuccessRunnable implements Runnable {
    public final androidx.savedstate.d_2 callback;
    public final Typeface typeface;

    /**
     * The dispatcher argument is not kept.
     */
    public TypefaceSuccessRunnable(CallbackDispatcher callbackDispatcher,
            androidx.savedstate.d_2 newCallback, Typeface newTypeface) {
        callback = newCallback;
        typeface = newTypeface;
    }

    @Override
    public void run() {
        // The cast requires callback to be a TypefaceCreator.CallbackAdapter, otherwise run throws
        // ClassCastException. A null fontCallback means the typeface is silently dropped.
        FontResources.TypefaceCallback fontCallback =
                ((TypefaceCreator.CallbackAdapter) callback).fontCallback;
        if (fontCallback != null) {
            fontCallback.deliverSuccess(typeface);
        }
    }
}
