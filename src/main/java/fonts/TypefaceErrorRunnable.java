package fonts;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import graphics.TypefaceCreator;
import resources.FontResources;

/**
 * Delivers a font loading error code to the font callback held by the given
 * {@link FontRequestCallback}, if it has one.
 */
public class TypefaceErrorRunnable implements Runnable {
    public final FontRequestCallback callback;
    public final int resultCode;

    /**
     * The dispatcher argument is not kept.
     */
    public TypefaceErrorRunnable(CallbackDispatcher callbackDispatcher,
            FontRequestCallback newCallback, int newResultCode) {
        callback = newCallback;
        resultCode = newResultCode;
    }

    @Override
    public void run() {
        // The same cast rule applies here. A null fontCallback means the error code is silently
        // dropped.
        FontResources.TypefaceCallback fontCallback =
                ((TypefaceCreator.CallbackAdapter) callback).fontCallback;
        if (fontCallback != null) {
            fontCallback.deliverFailure(resultCode);
        }
    }
}
