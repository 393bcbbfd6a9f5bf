package app.collection.listeners;

public class GcRunnable implements Runnable {

    public final ImageLoadTask shareData;

    public GcRunnable(ImageLoadTask shareData) {
        this.shareData = shareData;
    }

    @Override
    public void run() {
        System.gc();
    }
}
