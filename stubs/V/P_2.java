package V;

/** Stand-in for the media player library's renderer; Z0 is the flag that the app sets. */
public class P_2 {
    public boolean Z0;
}
