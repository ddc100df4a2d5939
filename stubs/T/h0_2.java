package T;

/** Stand-in for the media player library's player message: a target, d type, e payload. */
public class h0_2 {
    public final g0_2 a;
    public final int d;
    public final Object e;
    public boolean processed;
    public boolean delivered;

    public h0_2(g0_2 target, int type, Object payload) {
        this.a = target;
        this.d = type;
        this.e = payload;
    }

    /** Marks the message processed and wakes anyone waiting for it. */
    public synchronized void b(boolean isDelivered) {
        delivered |= isDelivered;
        processed = true;
        notifyAll();
    }
}
