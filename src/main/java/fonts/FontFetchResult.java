/*
 * Pairs a status code with a font list; FontProvider leaves the fonts null for statuses 1 and 2.
 */
package fonts;

/**
 * A provider's answer: statusCode 0 with the fonts, 1 when the provider app is not signed with
 * the requested certificate, 2 when the provider gave no answer to read.
 */
public final class FontFetchResult {
    public final int statusCode;
    public final FontInfo[] fonts;

    public FontFetchResult(int statusCode, FontInfo[] fonts) {
        this.statusCode = statusCode;
        this.fonts = fonts;
    }
}
