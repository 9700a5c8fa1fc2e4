/*
 * An empty, non-final class with no members; SessionManager holds one.
 */
package overlay;

public class OverlayRegistry {
}
