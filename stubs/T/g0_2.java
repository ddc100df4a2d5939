package T;

/** Stand-in for the media player library's message target. */
public interface g0_2 {
    void n(int type, Object payload) throws n_2;
}
