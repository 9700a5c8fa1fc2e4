/*
 * Takes a kind code in its constructor and holds no state.
 */
package overlay;

public final class OverlayProvider {
    public OverlayProvider(int kind) {
    }
}
