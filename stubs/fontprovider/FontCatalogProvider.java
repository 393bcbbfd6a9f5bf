// Stand-in for a font provider app (another program on the device): a ContentProvider that answers the query "name=FAMILY" with the fonts of that family in its catalogue and serves their files at file/_id.
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontCatalogProvider extends ContentProvider {
    public static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    /** The catalogue: family, file, weight, italic (1 or 0), result code. A font's _id is its index. */
    public static final List<Object[]> fonts = new ArrayList<>(Arrays.asList(
            new Object[]{"DejaVu Sans", DEJAVU + "DejaVuSans.ttf", 400, 0, 0},
            new Object[]{"DejaVu Sans", DEJAVU + "DejaVuSans-Bold.ttf", 700, 0, 0}));

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A query that does not name a family is not understood: no cursor. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String query = selectionArgs[0];
        if (!query.startsWith("name=")) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 0; id < fonts.size(); id++) {
            Object[] font = fonts.get(id);
            if (font[0].equals(query.substring(5))) {
                cursor.newRow().add("_id", id).add("font_weight", font[2])
                        .add("font_italic", font[3]).add("result_code", font[4]);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] font = fonts.get((int) ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(new File((String) font[1]),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
