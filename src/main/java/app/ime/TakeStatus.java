/*
 * Fixed set of five status values, with OK listed first.
 */
package app.ime;

public enum TakeStatus {
    OK, STALE_TAKE, NO_FIELD, FIELD_CHANGED, SENSITIVE
}
