/*
 * Declares a one-argument mapping from an untyped value to another value.
 */
package mapping;

public interface Mapper {
    Object map(Object value);
}
