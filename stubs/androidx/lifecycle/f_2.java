package androidx.lifecycle;

/** Stand-in for androidx's Lifecycle.Event (not served here): the events that the app sends. */
public enum f_2 {
    ON_PAUSE, ON_STOP
}
