/*
 * Turns a font load result into a callback on the handler's thread. A result code of 0 posts the
 * typeface to the success runnable, and any other code posts that code to the error runnable, so
 * the callback never runs on the thread that calls dispatch.
 */
package fonts;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public class CallbackDispatcher {
    public final FontRequestCallback callback;
    public final Handler handler;

    public CallbackDispatcher(
            FontRequestCallback callback,
            Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void dispatch(FontLoader.FontResult result) {
        final boolean success = result.resultCode == 0;
        if (success) {
            Typeface typeface = result.typeface;
            handler.post(new TypefaceSuccessRunnable(this,
                    callback, typeface));
        } else {
            handler.post(new TypefaceErrorRunnable(this,
                    callback, result.resultCode));
        }

    }
}
