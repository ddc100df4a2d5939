package androidx.media3.exoplayer;

/** Stand-in for the media player library's checked playback exception. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
