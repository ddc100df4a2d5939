/*
 * Callable that a SessionOwner runs to act on a session: kind 2 suspends it, every other kind does
 * nothing, and the result is always null.
 */
package collectors;

import handlers.SessionHandle;

import java.util.concurrent.Callable;

/** One action on a session, chosen by kind: 2 suspends it. */
public final class SessionCallable implements Callable<Object> {
    public final int kind;
    public final SessionHandle session;

    public SessionCallable(int kind, SessionHandle session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public Object call() {
        if (kind == 2) session.suspend();
        return null;
    }
}
