/*
 * Lists the event priorities; DEFAULT has ordinal 0 and HIGHEST has ordinal 1.
 */
package event;

public enum Priority {
    DEFAULT,
    HIGHEST
}
