/*
 * Wraps the session in a SessionCallable with argument 2 and hands it to owner.execute.
 */
package app.session

import collectors.SessionCallable
import sources.SessionOwner
import handlers.SessionHandle

suspend fun sessionSuspendAction(owner: SessionOwner, session: SessionHandle) {
    owner.execute(SessionCallable(2, session))
}
