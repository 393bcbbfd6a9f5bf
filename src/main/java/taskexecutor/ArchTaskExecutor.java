package taskexecutor;

import androidx.activity.result.c_2;

import java.util.concurrent.Executor;

/**
 * Singleton task executor that forwards all work to a delegate executor.
 */
public class ArchTaskExecutor extends c_2 {
    /**
     * Must be volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile ArchTaskExecutor instance;

    public c_2 delegate;

    /**
     * Reads the singleton's delegate on every call, so replacing delegate redirects work that was
     * already routed through this executor.
     */
    public static final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().delegate.g(command);
        }
    };

    public ArchTaskExecutor() {
        // Starts with the default executor. delegate is public and not final, so it can be
        // replaced later.
        delegate = new DefaultTaskExecutor();
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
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
    public void g(Runnable runnable) {
        delegate.g(runnable);
    }

    @Override
    public void n(Runnable runnable) {
        delegate.n(runnable);
    }

    @Override
    public boolean j() {
        return delegate.j();
    }
}
