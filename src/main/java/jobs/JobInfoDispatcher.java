package jobs;

import android.content.Context;

import app.transport.TransportContext;
import persistence.EventStore;

public final class JobInfoDispatcher {
    public JobInfoDispatcher(Context context, EventStore eventStore, JobConfig config) {
    }

    // Asked after each stored event. The app declares no upload job service, so nothing is
    // enqueued.
    public void schedule(TransportContext context, int attempt, boolean force) {
    }
}
