/*
 * Its single method lets callers pass a lambda, as DispatchTaskTest does.
 */
package flush;

/** Something that DispatchTask kind 5 flushes. */
public interface Flushable {
    void flush();
}
