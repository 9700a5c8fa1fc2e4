/*
 * Declares a getter that returns one untyped value; CachedProvider implements it.
 */
package providers;

public interface ValueProvider {
    Object get();
}
