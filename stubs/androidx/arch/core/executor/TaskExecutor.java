// Stand-in for AndroidX arch core's TaskExecutor: runs work on a disk-IO thread, posts work to the main thread, tells whether the caller is on the main thread.
package androidx.arch.core.executor;

public abstract class TaskExecutor {
    public abstract void executeOnDiskIO(Runnable runnable);

    public abstract void postToMainThread(Runnable runnable);

    public abstract boolean isMainThread();
}
