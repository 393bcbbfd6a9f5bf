/*
 * Runnable that asks the runtime for a garbage collection through System.gc() each time it runs.
 */
package app.collection.listeners;

public class GcRunnable implements Runnable {

    public final ImageLoadTask imageLoader;

    public GcRunnable(ImageLoadTask imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void run() {
        System.gc();
    }
}
