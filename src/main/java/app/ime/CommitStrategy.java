/*
 * Fixed set of four strategies that a CommitPlan can carry.
 */
package app.ime;

public enum CommitStrategy {
    CLEAR_SELECTION, DELETE_SURROUNDING, SEND_KEY_DEL, NOOP
}
