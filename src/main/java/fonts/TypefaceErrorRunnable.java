package fonts;

import graphics.TypefaceCreator;
import resources.FontResources;

/**
 * Delivers a font loading error code to the font callback held by the given
 * {@link androidx.savedstate.d_2}, if it has one.
 */
public class TypefaceErrorRunnable implements Runnable {
    public final androidx.savedstate.d_2 callback;
    public final int resultCode;

    /**
     * The dispatcher argument is not kept.
     */
    public TypefaceErrorRunnable(CallbackDispatcher callbackDispatcher,
            androidx.savedstate.d_2 newCallback, int newResultCode) {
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
