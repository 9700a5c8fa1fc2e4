/*
 * Declares one step, storeEvent, that returns an untyped result.
 */
package sync;

public interface CriticalSection {
    Object storeEvent();
}
