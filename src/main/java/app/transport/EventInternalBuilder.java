package app.transport;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executor;

import inject.Factory;
import inject.InstanceFactory;
import jobs.EventUploader;
import jobs.JobInfoDispatcher;
import persistence.EventStore;
import providers.ValueProvider;

/**
 * Builds an EventInternal. The component also fills the same six slots with its providers and
 * calls create() to get the uploader.
 */
public final class EventInternalBuilder implements Factory {
    public Object transportName;
    public Object code;
    public Object encodedPayload;
    public Object eventMillis;
    public Object uptimeMillis;
    public Object autoMetadata;

    public EventInternal build() {
        if (this.transportName == null || this.encodedPayload == null || this.eventMillis == null || this.uptimeMillis == null || this.autoMetadata == null) {
            throw new IllegalStateException("Missing required properties");
        }
        return new EventInternal((String) this.transportName, (Integer) this.code, (EncodedPayload) this.encodedPayload, (Long) this.eventMillis, (Long) this.uptimeMillis, (HashMap) this.autoMetadata);
    }

    @Override
    public Object create() {
        return new EventUploader((Context) ((InstanceFactory) this.transportName).instance, ((ValueProvider) this.code).get(), (EventStore) ((ValueProvider) this.encodedPayload).get(), (JobInfoDispatcher) ((Factory) this.eventMillis).create(), (Executor) ((ValueProvider) this.uptimeMillis).get());
    }
}
