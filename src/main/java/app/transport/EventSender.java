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

    public EventSender(TransportContext context, Encoding encoding, Transformer encodeFunction, EventRuntime clocks) {
        this.context = context;
        this.encoding = encoding;
        this.encodePayload = encodeFunction;
        this.runtime = clocks;
    }

    /**
     * The event's priority replaces the stored context's priority. The transport name is always
     * "FIREBASE_ML_SDK" and code is always null.
     */
    public final void send(Event event) {
        TransportContext contextWithEventPriority = this.context;
        Transformer encodePayload = this.encodePayload;
        Encoding encodedEncoding = this.encoding;
        EventRuntime clocks = this.runtime;
        String transportName = contextWithEventPriority.transportName;
        // transportName must be non-null, otherwise the context cannot be rebuilt.
        if (transportName == null) {
            throw new NullPointerException("Null transportName");
        }
        Priority priority = event.priority;
        TransportContext base = new TransportContext(transportName, contextWithEventPriority.payload, priority);
        EventInternalBuilder eventBuilder = new EventInternalBuilder();
        eventBuilder.autoMetadata = new HashMap();
        eventBuilder.eventMillis = clocks.eventClock.currentTimeMillis();
        eventBuilder.uptimeMillis = clocks.uptimeClock.currentTimeMillis();
        eventBuilder.transportName = "FIREBASE_ML_SDK";
        eventBuilder.encodedPayload = new EncodedPayload(encodedEncoding, (byte[]) encodePayload.apply(event.payload));
        eventBuilder.code = null;
        EventInternal dispatchableEvent = eventBuilder.build();
        EventScheduler storageCoordinator = (EventScheduler) clocks.scheduler;
        ScheduleTask storeAndSchedule = new ScheduleTask(storageCoordinator, base, dispatchableEvent);
        // Storing and scheduling run on the executor, so send returns before the event is
        // persisted.
        storageCoordinator.executor.execute(storeAndSchedule);
    }
}
