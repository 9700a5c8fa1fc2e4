/*
 * An empty, non-final class with no fields or methods.
 */
package overlay;

public class OverlayView {
}
