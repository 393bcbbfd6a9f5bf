/*
 * Runs disk tasks on a fixed pool of four named threads and posts main-thread tasks through a
 * handler on the main looper. That handler is created lazily on first use and is asynchronous
 * where the platform allows it.
 */
package taskexecutor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default executor that runs background tasks on a fixed thread pool and main
 * thread tasks through a handler on the main looper.
 */
public class DefaultTaskExecutor extends TaskExecutor {
    public final Object lock = new Object();
    /**
     * The pool has four threads named arch_disk_io_0, arch_disk_io_1 and so on, and an unbounded
     * queue holds extra tasks until a thread is free.
     */
    public final ExecutorService diskIO = Executors.newFixedThreadPool(4,
            new ThreadFactory() {
                public final AtomicInteger threadId = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName(
                            String.format("arch_disk_io_%d", threadId.getAndIncrement()));
                    return thread;
                }
            });
    /**
     * Volatile so that a handler created by one thread under the lock is seen fully built by
     * threads that skip the lock.
     */
    public volatile Handler mainHandler;

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable command) {
        // The handler is created at most once: the outer check skips locking after creation, and
        // the inner check stops a second thread that was waiting on the lock.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(command);
    }

    @Override
    public boolean isMainThread() {
        // True only when the calling thread is the thread of the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Returns a handler whose messages are asynchronous, so synchronization barriers on the looper
     * don't delay them. From Android P on, the public factory is used; earlier versions try the
     * hidden (Looper, Callback, boolean) constructor by reflection with async set to true.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        }
        try {
            return Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class,
                    boolean.class).newInstance(looper, null, true);
        } catch (IllegalAccessException ignored) {
        } catch (InstantiationException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        // If the reflective call fails in any of the caught ways, a plain synchronous handler is
        // returned instead.
        return new Handler(looper);
    }
}
