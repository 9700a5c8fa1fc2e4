/*
 * Holds a session store and an overlay registry, both fixed at construction.
 */
package session;

import overlay.OverlayRegistry;

public final class SessionManager {
    public final SessionStore store;
    public final OverlayRegistry registry;

    public SessionManager(SessionStore store, OverlayRegistry registry) {
        this.store = store;
        this.registry = registry;
    }
}
