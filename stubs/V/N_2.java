package V;

/** Stand-in for the media player library's holder of the renderer (l). */
public class N_2 {
    public Object l;
}
