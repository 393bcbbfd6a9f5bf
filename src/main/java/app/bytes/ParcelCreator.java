/*
 * Builds a zzs from a Parcel: it reads the header to learn where the object's data ends, walks the
 * tagged fields up to that position, keeps fields 1 to 4 and skips the rest, then checks the end
 * position before constructing the result.
 */
package app.bytes;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzs;

import app.parcel.ParcelReader;

public final class ParcelCreator implements Parcelable.Creator<zzs> {
    @Override
    public final zzs createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String str = null;
        IBinder iBinder = null;
        boolean z = false;
        boolean z2 = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header, where the field id sits; the
            // full header still goes to each reader.
            char fieldId = (char) header;
            if (fieldId == 1) {
                str = ParcelReader.readString(parcel, header);
            } else if (fieldId == 2) {
                iBinder = ParcelReader.readBinder(parcel, header);
            } else if (fieldId == 3) {
                z = ParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 4) {
                ParcelReader.skipField(parcel, header);
            } else {
                z2 = ParcelReader.readBoolean(parcel, header);
            }
        }
        // Called only after the loop reaches end, so the read stops exactly at the boundary the
        // header gave.
        ParcelReader.checkEnd(parcel, end);
        return new zzs(str, iBinder, z, z2);
    }

    @Override
    public final zzs[] newArray(int i) {
        return new zzs[i];
    }
}
