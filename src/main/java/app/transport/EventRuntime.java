/*
 * Holds the event-time clock, the uptime clock and the scheduler as fixed fields, set once in the
 * constructor.
 */
package app.transport;

import jobs.EventUploader;
import jobs.WorkSetup;
import scheduling.Scheduler;
import time.TimeSource;

public final class EventRuntime {
    public final TimeSource eventClock;
    public final TimeSource uptimeClock;
    public final Scheduler scheduler;

    public EventRuntime(TimeSource eventClock, TimeSource uptimeClock, Scheduler scheduler, EventUploader uploader, WorkSetup workSetup) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
    }
}
