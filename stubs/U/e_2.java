package U;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the media player library's analytics collector: keeps the event ids it sent. */
public class e_2 {
    public final d_2 p = new d_2();
    public final List<Integer> sentEventIds = new ArrayList<>();

    /** The current event time. */
    public Object i() {
        return SystemClock.elapsedRealtime();
    }

    public void L(Object eventTime, int eventId, c_2 event) {
        if (!p.released) sentEventIds.add(eventId);
    }
}
