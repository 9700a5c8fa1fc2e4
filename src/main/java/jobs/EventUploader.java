package jobs;

import android.content.Context;

import java.util.concurrent.Executor;

import persistence.EventStore;

public final class EventUploader {
    public final Context context;
    public final Object storage;
    public final EventStore eventStore;
    public final JobInfoDispatcher workScheduler;
    public final Executor executor;

    public EventUploader(Context context, Object storage, EventStore eventStore, JobInfoDispatcher workScheduler, Executor executor) {
        this.context = context;
        this.storage = storage;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.executor = executor;
    }
}
