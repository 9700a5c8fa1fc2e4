/*
 * Declares a supplier that produces one untyped object per create call.
 */
package inject;

public interface Factory {
    Object create();
}
