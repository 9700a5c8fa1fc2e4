// Stand-in for Play services' CancellationToken (obfuscated A.b): a is set once the work is cancelled.
package A;

public final class b {
    public volatile boolean a;
}
