package modules;

// The module selection: 1 picks the remote module, -1 the local one, 0 neither.
public final class SelectionResult {
    public int remoteVersion;
    public int localVersion;
    public int selection;
}
