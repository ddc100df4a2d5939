package androidx.lifecycle;

/** Stand-in for androidx's process lifecycle owner (not served here): its counters, flags and registry. */
public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
