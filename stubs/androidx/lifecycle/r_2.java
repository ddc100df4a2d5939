package androidx.lifecycle;

/**
 * Stand-in for androidx's process lifecycle owner (not served here): k started and l resumed
 * activities, m pause sent, n stop sent, p its registry.
 */
public class r_2 {
    public int k;
    public int l;
    public boolean m;
    public boolean n;
    public final n_2 p = new n_2();
}
