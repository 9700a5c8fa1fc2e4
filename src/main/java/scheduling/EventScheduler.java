package scheduling;

import java.util.concurrent.Executor;

import jobs.JobInfoDispatcher;
import persistence.EventStore;

// Stores sent events on its executor, then asks the work scheduler for an upload.
public final class EventScheduler implements Scheduler {
    public final Executor executor;
    public final EventStore eventStore;
    public final JobInfoDispatcher workScheduler;

    public EventScheduler(Executor executor, EventStore eventStore, JobInfoDispatcher workScheduler) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }
}
