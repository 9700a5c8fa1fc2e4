/*
 * A marker interface with no methods, extended by ClosableStore.
 */
package storage;

public interface Store {
}
