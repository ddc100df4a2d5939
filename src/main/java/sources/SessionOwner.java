/*
 * A lambda can implement it, as DispatchTaskTest does, recording the action and calling it
 * directly.
 */
package sources;

import collectors.SessionCallable;

/** Owns sessions and runs actions on them; execute returns once the action has run. */
public interface SessionOwner {
    Object execute(SessionCallable action) throws Exception;
}
