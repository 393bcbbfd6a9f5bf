/*
 * Keeps one lazily created shared instance that forwards disk work, main-thread posts and
 * main-thread checks to a replaceable delegate, which starts as the default executor.
 */
package taskexecutor;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Singleton task executor that forwards all work to a delegate executor.
 */
public class ArchTaskExecutor extends TaskExecutor {
    public static volatile ArchTaskExecutor instance;

    /**
     * The executor methods all forward to this delegate, so replacing it redirects every later
     * call.
     */
    public TaskExecutor delegate;

    /**
     * The singleton is looked up on every execute rather than captured once, so the current
     * delegate always receives the work.
     */
    public static final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().delegate.executeOnDiskIO(command);
        }
    };

    public ArchTaskExecutor() {
        delegate = new DefaultTaskExecutor();
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        // Double-checked locking: the volatile read avoids locking once the instance exists, and
        // the check inside the lock prevents two threads from each creating one.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
