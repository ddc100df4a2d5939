package androidx.media3.exoplayer;

/** Stand-in for the media player library's player message: a target, a type and a payload. */
public class PlayerMessage {
    /** Where a message is delivered. */
    public interface Target {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    private final Target target;
    private final int type;
    private final Object payload;
    public boolean processed;
    public boolean delivered;

    public PlayerMessage(Target target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public Target getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    /** Marks the message processed and wakes anyone waiting for it. */
    public synchronized void markAsProcessed(boolean isDelivered) {
        delivered |= isDelivered;
        processed = true;
        notifyAll();
    }
}
