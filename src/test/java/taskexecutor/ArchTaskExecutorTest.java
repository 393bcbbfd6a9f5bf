/*
 * Tests ArchTaskExecutor: disk work runs on a thread named "arch_disk_io_" followed by a digit,
 * and main-thread posts wait until the main looper is idled. It also checks that work handed to
 * the static executor goes to whatever delegate the singleton holds, which the test swaps in and
 * restores in a finally block.
 */
package taskexecutor;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchTaskExecutorTest {

    @Test
    public void runsWorkOnDiskIoAndPostsToMainLooper() throws Exception {
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        FutureTask<String> work = new FutureTask<>(
                () -> Thread.currentThread().getName() + " " + executor.isMainThread());
        executor.executeOnDiskIO(work);
        // The task reports its thread name followed by isMainThread, which must be false on the
        // disk thread.
        assertTrue(work.get(5, SECONDS).matches("arch_disk_io_\\d false"));

        List<Boolean> onMain = new ArrayList<>();
        executor.postToMainThread(() -> onMain.add(executor.isMainThread()
                && Looper.myLooper() == Looper.getMainLooper()));
        // Posting only queues the task; it runs when the main looper is idled.
        assertTrue(onMain.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), onMain);
    }

    @Test
    public void replacedDelegateReceivesStaticExecutorWork() {
        ArchTaskExecutor instance = ArchTaskExecutor.getInstance();
        // The singleton's delegate is saved so it can be restored in finally, keeping the stub
        // from leaking into other tests.
        TaskExecutor original = instance.delegate;
        List<Runnable> given = new ArrayList<>();
        instance.delegate = new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                given.add(runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
            }

            @Override
            public boolean isMainThread() {
                return false;
            }
        };
        Runnable work = () -> { };
        try {
            // The static executor passes work to the current delegate's executeOnDiskIO, so the
            // stub records it.
            ArchTaskExecutor.executor.execute(work);
            assertFalse(instance.isMainThread());
        } finally {
            instance.delegate = original;
        }
        // The stub received exactly the same runnable, once.
        assertEquals(List.of(work), given);
    }
}
