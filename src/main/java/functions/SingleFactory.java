/*
 * Builds a new EventDatabase on each create call, using the Context that the context factory
 * supplies.
 */
package functions;

import android.content.Context;

import factories.ContextFactory;
import inject.Factory;
import persistence.EventDatabase;

// Opens the event store.
public final class SingleFactory implements Factory {
    public final ContextFactory contextFactory;

    public SingleFactory(int kind, ContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    @Override
    public Object create() {
        return new EventDatabase((Context) this.contextFactory.create());
    }
}
