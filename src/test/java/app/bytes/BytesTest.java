/*
 * Tests the byte blocks and the field-tagged parcel reading under Robolectric. LazyBytes must run
 * compute once and return the same array until its cache is cleared. PrefixedBytes must expose the
 * first 25 bytes as its prefix and hand back the data array itself. The parcel test builds an
 * object with the field helper, including a field id 9 that the reader must step over. It checks
 * the values read, then makes the object header's size too short and then too long, and expects
 * BadParcelableException both times.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.common.zzs;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BytesTest {

    @Test
    public void lazyBytesComputeOnceUntilCacheCleared() {
        int[] computed = {0};
        // compute counts its calls, so the test can tell a cached result from a new computation.
        LazyBytes lazy = new LazyBytes(new byte[25]) {
            @Override
            public byte[] compute() {
                computed[0]++;
                return new byte[]{7};
            }
        };
        byte[] first = lazy.getBytes();
        assertSame(first, lazy.getBytes());
        assertEquals(1, computed[0]);
        // Clearing the cache forces a second compute, which returns an equal array.
        lazy.cache.clear();
        assertArrayEquals(first, lazy.getBytes());
        assertEquals(2, computed[0]);
    }

    @Test
    public void prefixedBytesHandUpFirst25Bytes() {
        byte[] data = new byte[40];
        // The bytes are 0..39, so the expected prefix is 0..24.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        PrefixedBytes block = new PrefixedBytes(data);
        assertArrayEquals(Arrays.copyOf(data, 25), block.prefix);
        assertSame(data, block.getBytes());
    }

    /** Writes a field: a header int (id in the low 16 bits, size above) and what write puts. */
    static void field(Parcel parcel, int id, Runnable write) {
        // The header is reserved as a 0, the body is written, and the header is then patched. The
        // size is end - at - 4, which excludes the header int. An int body written at 0 ends at 8,
        // giving the header id | 4 << 16.
        int at = parcel.dataPosition();
        parcel.writeInt(0);
        write.run();
        int end = parcel.dataPosition();
        parcel.setDataPosition(at);
        parcel.writeInt(id | (end - at - 4) << 16);
        parcel.setDataPosition(end);
    }

    @Test
    public void parcelCreatorReadsFieldsAndChecksEnd() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        field(parcel, 20293, () -> {
            field(parcel, 1, () -> parcel.writeString("com.example.app"));
            // Field 9 holds a long, and the reader is expected to skip it by its size.
            field(parcel, 9, () -> parcel.writeLong(42));
            field(parcel, 2, () -> parcel.writeStrongBinder(binder));
            field(parcel, 3, () -> parcel.writeInt(1));
            field(parcel, 4, () -> parcel.writeInt(0));
        });
        parcel.setDataPosition(0);
        zzs read = new ParcelCreator().createFromParcel(parcel);
        // Field 1 carries the string, field 2 the binder, and fields 3 and 4 the ints 1 and 0,
        // read as true and false.
        assertEquals("com.example.app", read.zza);
        assertSame(binder, read.zzb);
        assertTrue(read.zzc);
        assertFalse(read.zzd);

        // An object header 4 bytes short: the last field is read past the end.
        parcel.setDataPosition(0);
        int header = parcel.readInt();
        parcel.setDataPosition(0);
        // Subtracting 4 << 16 lowers only the size bits, by 4, and leaves the id 20293 unchanged.
        parcel.writeInt(header - (4 << 16));
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class,
                () -> new ParcelCreator().createFromParcel(parcel));

        // One that ends past the data fails too, and does not hang the reader.
        parcel.setDataPosition(0);
        parcel.writeInt(header + (4 << 16));
        parcel.setDataPosition(0);
        // The read runs on another thread with a 10 s limit. A hang would end in TimeoutException
        // instead of ExecutionException, and assertThrows would then fail.
        Future<zzs> damaged = Executors.newSingleThreadExecutor().submit(() -> new ParcelCreator().createFromParcel(parcel));
        ExecutionException failed = assertThrows(ExecutionException.class, () -> damaged.get(10, TimeUnit.SECONDS));
        assertTrue(failed.getCause() instanceof BadParcelableException);
        parcel.recycle();
    }
}
