/*
 * impl is a shared instance. Its createFromFontInfo picks one font, copies that font's file from
 * the provider into a temporary file in the cache directory, and builds the Typeface from the
 * copy. The copy is deleted afterwards. CallbackAdapter only keeps the TypefaceCallback that the
 * request's results are for.
 */
package graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fonts.FontInfo;
import resources.FontResources;

/**
 * Makes Typefaces from the font files a font provider returned.
 */
public class TypefaceCreator {
    public static final TypefaceCreator impl = new TypefaceCreator();

    /**
     * Takes the font nearest the asked style (weight 700 for bold, else 400; then the slant),
     * copies its file from the provider and makes the Typeface from the copy. Null when the file
     * cannot be read.
     */
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal,
            FontInfo[] fonts, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            // The weight gap counts double and a slant mismatch adds 1, so weight dominates. For a
            // bold italic request (700, italic), an upright 700 scores 1 and an italic 600 scores
            // 200, so the upright 700 wins. On a tie the earlier font stays, because the
            // comparison is strict.
            int distance = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            if (distance < bestDistance) {
                best = font;
                bestDistance = distance;
            }
        }
        // The file is declared outside the try so that finally can delete it. It stays null if
        // createTempFile itself fails.
        File file = null;
        try {
            file = File.createTempFile("font", ".ttf", context.getCacheDir());
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(
                         context.getContentResolver().openFileDescriptor(
                                 best.uri, "r", cancellationSignal));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The Typeface is created before finally deletes the copy.
            return Typeface.createFromFile(file);
        } catch (IOException e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * The font request callback that hands results to a FontResources.TypefaceCallback.
     */
    public static class CallbackAdapter extends FontRequestCallback {
        public final FontResources.TypefaceCallback fontCallback;

        public CallbackAdapter(FontResources.TypefaceCallback fontCallback) {
            this.fontCallback = fontCallback;
        }
    }
}
