/*
 * Declares a function from one element object to a result object.
 */
package app.functions;

public interface ElementFunction {
    Object apply(Object element);
}
