package T;

/** Stand-in for the media player library's checked playback exception. */
public class n_2 extends Exception {
    public n_2(String message) {
        super(message);
    }
}
