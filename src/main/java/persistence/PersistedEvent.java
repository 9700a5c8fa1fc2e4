/*
 * Pairs a stored event and its transport context with a numeric id, all fixed at construction.
 */
package persistence;

import app.transport.EventInternal;
import app.transport.TransportContext;

public final class PersistedEvent {
    public final long id;
    public final TransportContext context;
    public final EventInternal event;

    public PersistedEvent(long id, TransportContext context, EventInternal event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
