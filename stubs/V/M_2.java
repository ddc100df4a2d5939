package V;

/** Stand-in for the media player library's renderer counter: k0 the count, s the renderer holder. */
public class M_2 {
    public int k0;
    public final N_2 s = new N_2();
}
