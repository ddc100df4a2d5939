package androidx.media3.common.util;

/** Stand-in for the media player library's listener set. */
public class ListenerSet {
    public boolean released;

    public void release() {
        released = true;
    }
}
