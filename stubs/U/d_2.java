package U;

/** Stand-in for the media player library's listener set. */
public class d_2 {
    public boolean released;

    public void d() {
        released = true;
    }
}
