/*
 * An immutable bundle of what fetchFonts checks and sends. The authority is resolved and must
 * belong to the package, the certificate bytes are compared with that package's signatures, and
 * the query becomes the selection argument.
 */
package fonts;

/**
 * Asks a font provider app for fonts: which provider (its ContentProvider authority and its
 * package), the certificate that package must be signed with, and the query it answers.
 */
public final class FontRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final byte[] certificate;
    public final String query;

    public FontRequest(String providerAuthority, String providerPackage, byte[] certificate,
            String query) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.certificate = certificate;
        this.query = query;
    }
}
