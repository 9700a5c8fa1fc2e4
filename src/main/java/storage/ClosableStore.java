/*
 * A Store that can also be closed; EventDatabase implements it.
 */
package storage;

public interface ClosableStore extends Store {
    void close();
}
