package U;

/** Stand-in for the media player library's listener event, tagged with its number. */
public final class c_2 {
    public final int tag;

    public c_2(int tag) {
        this.tag = tag;
    }
}
