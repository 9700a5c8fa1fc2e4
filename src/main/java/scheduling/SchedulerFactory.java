package scheduling;

import java.util.concurrent.Executor;

import inject.Factory;
import jobs.JobInfoDispatcher;
import persistence.EventStore;
import providers.ValueProvider;

/**
 * Builds an EventScheduler from three sources: the executor and the event store come from
 * providers, and the work scheduler comes from a factory.
 */
public final class SchedulerFactory implements SchedulerProvider {
    public final ValueProvider executorProvider;
    public final Factory workSchedulerFactory;
    public final ValueProvider storeProvider;

    public SchedulerFactory(ValueProvider executorProvider, ValueProvider storageProvider, Factory workSchedulerFactory, ValueProvider storeProvider, ValueProvider guardProvider) {
        this.executorProvider = executorProvider;
        this.workSchedulerFactory = workSchedulerFactory;
        this.storeProvider = storeProvider;
    }

    @Override
    public Object create() {
        // Each call builds a new scheduler and a new work scheduler. The executor and store are
        // whatever the providers return; a CachedProvider would give every scheduler the same
        // instance. A wrong type fails here with ClassCastException.
        return new EventScheduler((Executor) this.executorProvider.get(), (EventStore) this.storeProvider.get(), (JobInfoDispatcher) this.workSchedulerFactory.create());
    }
}
