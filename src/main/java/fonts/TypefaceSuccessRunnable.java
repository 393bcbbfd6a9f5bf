package fonts;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import graphics.TypefaceCreator;
import resources.FontResources;

/**
 * Delivers a loaded typeface to the font callback held by the given
 * {@link FontRequestCallback}, if it has one.
 */
public class TypefaceSuccessRunnable implements Runnable {
    public final FontRequestCallback callback;
    public final Typeface typeface;

    /**
     * The dispatcher argument is not kept.
     */
    public TypefaceSuccessRunnable(CallbackDispatcher callbackDispatcher,
            FontRequestCallback newCallback, Typeface newTypeface) {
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
