package app.bytes;

import java.lang.ref.WeakReference;

/**
 * Base for lazy ByteBlock implementations that compute their full data
 * on demand, cache it via a WeakReference, and recompute when the cache
 * has been cleared by the GC. Subclasses implement only compute().
 *
 * <p>EMPTY_REF is the initial state: a WeakReference whose referent is
 * null. {@code cache.get()} returns null on these, which we treat
 * exactly like a cleared cache — both compute fresh data on the next
 * call to {@link #getBytes}.
 */
public abstract class LazyBytes extends ByteBlock {

    public static final WeakReference<byte[]> EMPTY_REF =
            new WeakReference<>(null);

    public WeakReference<byte[]> cache = EMPTY_REF;

    public LazyBytes(byte[] prefix) {
        super(prefix);
    }

    /** Returns the full byte payload. Returns the cached array if
     *  the GC hasn't cleared it; otherwise calls compute() and caches
     *  the result. */
    @Override
    public final byte[] getBytes() {
        synchronized (this) {
            byte[] cached = cache.get();
            if (cached != null) return cached;
            byte[] fresh = compute();
            cache = new WeakReference<>(fresh);
            return fresh;
        }
    }

    /** Materialize the payload. Called on cache miss. */
    public abstract byte[] compute();
}
