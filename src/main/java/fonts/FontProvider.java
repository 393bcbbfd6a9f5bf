/*
 * Before querying, fetchFonts checks that the authority resolves to the requested package. It also
 * checks that one of that package's signatures matches the request's certificate byte for byte.
 * Only then does it send the request's query and build the fonts in the cursor's row order. The
 * cursor is closed on every path once the query has returned it. The status in FontFetchResult
 * tells the caller which step stopped it.
 */
package fonts;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import java.util.Arrays;

/**
 * Asks a font provider app's ContentProvider for the fonts matching a request. The provider
 * answers a query on content://AUTHORITY with rows of (_id, font_weight, font_italic,
 * result_code) and serves each font's file at content://AUTHORITY/file/_id.
 */
public class FontProvider {

    public static FontFetchResult fetchFonts(Context context, FontRequest request,
            CancellationSignal cancellationSignal) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(request.providerAuthority, 0);
        // A missing provider or one owned by another package throws, while a signature mismatch
        // returns status 1 instead.
        if (info == null || !info.packageName.equals(request.providerPackage)) {
            throw new PackageManager.NameNotFoundException(
                    "No provider " + request.providerAuthority + " in " + request.providerPackage);
        }
        boolean signed = false;
        for (Signature signature : packageManager.getPackageInfo(info.packageName,
                PackageManager.GET_SIGNATURES).signatures) {
            // Because of the |=, a single matching signature among several is enough.
            signed |= Arrays.equals(signature.toByteArray(), request.certificate);
        }
        if (!signed) {
            return new FontFetchResult(1, null);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(info.authority).build();
        // The request's query goes in as the argument of the selection "query = ?".
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_id", "font_weight", "font_italic", "result_code"}, "query = ?",
                new String[]{request.query}, null, cancellationSignal);
        if (cursor == null) {
            return new FontFetchResult(2, null);
        }
        try {
            FontInfo[] fonts = new FontInfo[cursor.getCount()];
            Uri files = uri.buildUpon().appendPath("file").build();
            while (cursor.moveToNext()) {
                fonts[cursor.getPosition()] = new FontInfo(
                        ContentUris.withAppendedId(files, cursor.getLong(0)), cursor.getInt(1),
                        cursor.getInt(2) == 1, cursor.getInt(3));
            }
            return new FontFetchResult(0, fonts);
        } finally {
            cursor.close();
        }
    }
}
