/*
 * Collects event fields in untyped public slots and turns them into an EventInternal, casting each
 * slot to the type the constructor expects.
 */
package app.transport;

import java.util.HashMap;

import jobs.EventUploader;

/**
 * Builds an EventInternal. The component also fills the six slots with its providers; create()
 * gives its uploader.
 */
public final class EventInternalBuilder {
    public Object transportName;
    public Object code;
    public Object encodedPayload;
    public Object eventMillis;
    public Object uptimeMillis;
    public Object autoMetadata;

    public EventInternal build() {
        // code is the only slot allowed to stay null; any other missing slot throws here, before
        // the casts run.
        if (this.transportName == null || this.encodedPayload == null || this.eventMillis == null || this.uptimeMillis == null || this.autoMetadata == null) {
            throw new IllegalStateException("Missing required properties");
        }
        // A slot holding the wrong type fails here with ClassCastException.
        return new EventInternal((String) this.transportName, (Integer) this.code, (EncodedPayload) this.encodedPayload, (Long) this.eventMillis, (Long) this.uptimeMillis, (HashMap) this.autoMetadata);
    }

    public Object create() {
        return new EventUploader();
    }
}
