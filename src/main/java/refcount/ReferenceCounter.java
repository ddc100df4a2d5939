/*
 * Kind 11 decrements count. DispatchTaskTest shows onReleased firing at zero and a release below
 * zero throwing, with the new count as its message.
 */
package refcount;

/** A reference count that DispatchTask kind 11 releases; the listener hears when it reaches zero. */
public class ReferenceCounter {
    public interface Listener {
        void onReleased();
    }

    public int count;
    public final Listener listener;

    public ReferenceCounter(int count, Listener listener) {
        this.count = count;
        this.listener = listener;
    }
}
