/*
 * Declares how a font request reports its end: either a Typeface, or a nonzero failure code.
 */
package resources;

import android.graphics.Typeface;

public final class FontResources {

    /**
     * Told, on the thread its results are posted to, how a font request ended.
     */
    public interface TypefaceCallback {
        void deliverSuccess(Typeface typeface);

        /** resultCode is the nonzero code of FontLoader.FontResult. */
        void deliverFailure(int resultCode);
    }
}
