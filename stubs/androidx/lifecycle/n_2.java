package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx's LifecycleRegistry (not served here): keeps the events it handled, in order. */
public class n_2 {
    public final List<f_2> handled = new ArrayList<>();

    public void c(f_2 event) {
        handled.add(event);
    }
}
