/*
 * Runnable that hands its scheduler, context and event to a new RuntimeHelper and runs storeEvent,
 * so the storing happens on whatever thread runs this task.
 */
package scheduling;

import app.transport.EventInternal;
import app.transport.RuntimeHelper;
import app.transport.TransportContext;

// Stores one event, then schedules its upload.
public final class ScheduleTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportContext context;
    public final EventInternal event;

    public ScheduleTask(EventScheduler scheduler, TransportContext context, EventInternal event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        new RuntimeHelper(this.scheduler, this.context, this.event, 0).storeEvent();
    }
}
