package androidx.media3.exoplayer.analytics;

import android.os.SystemClock;

import androidx.media3.common.util.ListenerSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the media player library's analytics collector: keeps the event ids it sent. */
public class DefaultAnalyticsCollector {
    public final ListenerSet listeners = new ListenerSet();
    public final List<Integer> sentEventIds = new ArrayList<>();

    /** The current event time. */
    public Object generateCurrentPlayerMediaPeriodEventTime() {
        // A boxed long here; media3 returns an AnalyticsListener.EventTime.
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(Object eventTime, int eventId, U.c_2 event) {
        if (!listeners.released) sentEventIds.add(eventId);
    }
}
