/*
 * Looks up a dependency object by its class.
 */
package components;

public interface DependencyContainer {
    Object get(Class type);
}
