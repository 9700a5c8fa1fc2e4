/*
 * An empty, non-final class with no fields or methods.
 */
package session;

public class SessionStore {
}
