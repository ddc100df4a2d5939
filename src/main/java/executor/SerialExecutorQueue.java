/*
 * State shared by kind 10's passes. Tasks wait in the concurrent queue, and running marks a pass
 * in progress; DispatchTaskTest shows that a pass started while it is set runs nothing.
 */
package executor;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Tasks that DispatchTask kind 10 runs one per pass on the executor. */
public class SerialExecutorQueue {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public SerialExecutorQueue(Executor executor) {
        this.executor = executor;
    }
}
