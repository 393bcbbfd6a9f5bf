/*
 * An immutable record built by FontProvider from each cursor row. TypefaceCreator reads it to
 * choose the font nearest a style and to open that font's file.
 */
package fonts;

import android.net.Uri;

/**
 * One font a provider returned: where to read its file, its weight and slant, and the provider's
 * result code for it (0 when the file can be had).
 */
public final class FontInfo {
    public final Uri uri;
    public final int weight;
    public final boolean italic;
    public final int resultCode;

    public FontInfo(Uri uri, int weight, boolean italic, int resultCode) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
        this.resultCode = resultCode;
    }
}
