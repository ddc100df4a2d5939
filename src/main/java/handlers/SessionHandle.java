/*
 * SessionCallable kind 2 calls suspend on it, and a lambda can implement it.
 */
package handlers;

/** A session that can be suspended. */
public interface SessionHandle {
    void suspend();
}
