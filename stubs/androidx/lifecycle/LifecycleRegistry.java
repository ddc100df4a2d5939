package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx's LifecycleRegistry (not served here): keeps the events it handled, in order. */
public class LifecycleRegistry {
    public final List<Lifecycle.Event> handled = new ArrayList<>();

    /**
     * No state change or observer calls.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        handled.add(event);
    }
}
