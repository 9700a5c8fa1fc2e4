/*
 * Turns an application event into a transport event and queues it for storage. The base context,
 * the encoding, a transformer that yields payload bytes, and the runtime's clocks and scheduler
 * are combined in send. The work is handed to the scheduler's executor, so the caller does not
 * wait for storage.
 */
package app.transport;

import api.Encoding;
import api.Event;
import api.Transformer;
import event.Priority;
import scheduling.EventScheduler;
import scheduling.ScheduleTask;

import java.util.HashMap;

public final class EventSender {
    public final TransportContext context;
    public final Encoding encoding;
    public final Transformer encodePayload;
    public final EventRuntime runtime;

    public EventSender(TransportContext context, Encoding encoding, Transformer encodePayload, EventRuntime runtime) {
        this.context = context;
        this.encoding = encoding;
        this.encodePayload = encodePayload;
        this.runtime = runtime;
    }

    public final void send(Event event) {
        String transportName = this.context.transportName;
        // transportName must be non-null, otherwise the context cannot be rebuilt.
        if (transportName == null) {
            throw new NullPointerException("Null transportName");
        }
        Priority priority = event.priority;
        // A new context is built instead of changing the shared one, so each send carries its own
        // event's priority while the name and extras stay the same.
        TransportContext contextWithEventPriority = new TransportContext(transportName, this.context.payload, priority);
        EventInternalBuilder eventBuilder = new EventInternalBuilder();
        eventBuilder.autoMetadata = new HashMap();
        eventBuilder.eventMillis = this.runtime.eventClock.currentTimeMillis();
        eventBuilder.uptimeMillis = this.runtime.uptimeClock.currentTimeMillis();
        eventBuilder.transportName = "FIREBASE_ML_SDK";
        // The transformer result is cast to byte[]; any other return type fails here with a
        // ClassCastException before anything is queued.
        eventBuilder.encodedPayload = new EncodedPayload(this.encoding, (byte[]) this.encodePayload.apply(event.payload));
        eventBuilder.code = null;
        EventInternal dispatchableEvent = eventBuilder.build();
        EventScheduler storageCoordinator = (EventScheduler) this.runtime.scheduler;
        ScheduleTask storeAndSchedule = new ScheduleTask(storageCoordinator, contextWithEventPriority, dispatchableEvent);
        storageCoordinator.executor.execute(storeAndSchedule);
    }
}
