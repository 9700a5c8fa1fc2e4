// Stand-in for ML Kit's per-library logger handle (obfuscated n0.T7).
package n0;

public final class T7 {
}
