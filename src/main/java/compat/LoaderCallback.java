/*
 * Declares an empty callback type with no methods.
 */
package compat;

public interface LoaderCallback {
}
