package overlay;

public final class OverlayProvider {
    public final int kind;

    public OverlayProvider(int kind) {
        this.kind = kind;
    }
}
