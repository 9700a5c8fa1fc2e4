// Stand-in for Play services' CancellationTokenSource (no outside name): b is the token it hands out.
package A;

public final class CancelSource {
    public final b b = new b();

    public void a() {
        b.a = true;
    }
}
