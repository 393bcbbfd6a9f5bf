/*
 * Every read follows one pattern: take the end position from the header's size, read the value,
 * then jump to that end. This skips any extra bytes in a field, so the position never depends on
 * how much the value itself consumed. readHeader rejects an object that runs past the data, and
 * checkEnd confirms that the caller's field loop stopped exactly on the object's end.
 */
package app.parcel;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads a field-tagged Parcel. The object and each field are led by an int header whose low 16
 * bits are the id and whose high 16 bits are the size of what follows it.
 */
public final class ParcelReader {

    /** Reads the object header and returns the position where the object ends, within the data. */
    public static int readHeader(Parcel parcel) {
        int header = parcel.readInt();
        int end = fieldEnd(parcel, header);
        // For example, a header of size 100 read at position 0 leaves the position at 4, so the
        // object ends at 104. The parcel must hold at least 104 bytes.
        if (end > parcel.dataSize()) {
            throw new BadParcelableException(
                    "Object ends at " + end + ", past the data's size " + parcel.dataSize());
        }
        return end;
    }

    public static String readString(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(end);
        return value;
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        boolean value = parcel.readInt() != 0;
        parcel.setDataPosition(end);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        parcel.setDataPosition(fieldEnd(parcel, header));
    }

    /** Fails unless reading stopped exactly at the object's end. */
    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException(
                    "Read to " + parcel.dataPosition() + ", object ends at " + end);
        }
    }

    /** Where the field whose header was just read ends. */
    private static int fieldEnd(Parcel parcel, int header) {
        // The unsigned shift keeps the size in 0..65535. For example, header 0x00140001 is id 1
        // with size 20; read so that the position is 8, the field ends at 28.
        return parcel.dataPosition() + (header >>> 16);
    }
}
