package jobs;

import android.content.Context;

import app.transport.TransportContext;
import persistence.EventStore;

public final class JobInfoDispatcher {
    public final Context context;
    public final EventStore eventStore;
    public final JobConfig config;

    public JobInfoDispatcher(Context context, EventStore eventStore, JobConfig config) {
        this.context = context;
        this.eventStore = eventStore;
        this.config = config;
    }

    // Asked after each stored event. The app declares no upload job service, so nothing is
    // enqueued.
    public void schedule(TransportContext context, int attempt, boolean force) {
    }
}
