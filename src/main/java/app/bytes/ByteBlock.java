/*
 * Holds a block's prefix, fixed at construction, while each subclass decides how getBytes produces
 * the whole payload.
 */
package app.bytes;

/**
 * A block of bytes known by its first bytes (the prefix) before the whole
 * payload is asked for.
 */
public abstract class ByteBlock {
    public final byte[] prefix;

    public ByteBlock(byte[] prefix) {
        this.prefix = prefix;
    }

    /** Returns the whole payload. */
    public abstract byte[] getBytes();
}
