// Stand-in for ML Kit's log event types (obfuscated app.compat.l3).
package app.compat;

public enum l3 {
    INPUT_IMAGE_CONSTRUCTION
}
