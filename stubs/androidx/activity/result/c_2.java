// Stand-in for AndroidX arch core's task executor (c_2): runs work on a disk-IO thread (g), posts work to the main thread (n), tells whether the caller is on the main thread (j).
package androidx.activity.result;

public abstract class c_2 {
    public abstract void g(Runnable runnable);

    public abstract void n(Runnable runnable);

    public abstract boolean j();
}
