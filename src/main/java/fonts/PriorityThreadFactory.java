/*
 * Creates named threads that set their own OS-level scheduling priority when they start, so every
 * task run on them inherits that priority.
 */
package fonts;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    public int priority;
    public String name;

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new PriorityThread(r, name, priority);
    }

    public static class PriorityThread extends Thread {
        public final int priority;

        public PriorityThread(Runnable r, String name, int priority) {
            super(r, name);
            this.priority = priority;
        }

        @Override
        public void run() {
            // Process.setThreadPriority applies to the calling thread, so the priority is set
            // here, on the new thread itself, just before the runnable runs.
            Process.setThreadPriority(priority);
            super.run();
        }
    }
}
