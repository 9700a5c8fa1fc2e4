// Stand-in for ML Kit's logged image formats (obfuscated app.compat.a3).
package app.compat;

public enum a3 {
    BITMAP
}
