// Stand-in for ML Kit's logged image sources (obfuscated app.compat.f3).
package app.compat;

public enum f3 {
    BITMAP
}
