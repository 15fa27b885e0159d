/*
 * Runs a Task and returns its result; callers should be worker threads.
 */
package concurrent;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface TaskRunner {
    <T> T run(Task<T> task);

    interface Task<T> {
        T call();
    }
}
