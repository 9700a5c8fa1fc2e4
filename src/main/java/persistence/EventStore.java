/*
 * A marker interface with no methods; EventDatabase implements it.
 */
package persistence;

public interface EventStore {
}
