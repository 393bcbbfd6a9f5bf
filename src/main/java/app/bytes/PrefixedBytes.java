package app.bytes;

import java.util.Arrays;

/**
 * ByteBlock that holds its full byte[] in memory. The first 25 bytes are
 * passed to the superclass; getBytes returns the full array.
 */
public final class PrefixedBytes extends ByteBlock {
    public final byte[] data;

    public PrefixedBytes(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.data = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return data;
    }
}
