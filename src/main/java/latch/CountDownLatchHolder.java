/*
 * complete sets done while holding lock and wakes every thread waiting on it, so any waiter has to
 * wait on that same lock.
 */
package latch;

/** A count-down latch that DispatchTask kind 7 counts down; done once it reaches zero. */
public class CountDownLatchHolder {
    public final Object lock = new Object();
    public int remaining;
    public boolean done;
    public IllegalStateException failure;

    public CountDownLatchHolder(int count) {
        this.remaining = count;
    }

    public void complete() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }
}
