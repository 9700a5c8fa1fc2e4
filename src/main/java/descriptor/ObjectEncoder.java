/*
 * Writes one value into an untyped encoding context and returns nothing.
 */
package descriptor;

public interface ObjectEncoder {
    void encode(Object value, Object context);
}
