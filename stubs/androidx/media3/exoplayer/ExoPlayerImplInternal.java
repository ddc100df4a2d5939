package androidx.media3.exoplayer;

/** Stand-in for the media player library's internal player (not served here); only its type is used. */
public class ExoPlayerImplInternal {
}
