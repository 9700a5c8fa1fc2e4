/*
 * Pairs a transport name with an optional byte payload and a priority, for use as a value key.
 * equals and hashCode compare the payload by content through Arrays rather than by array
 * reference, so two contexts built from different arrays holding the same bytes are equal and hash
 * alike.
 */
package app.transport;

import android.util.Base64;

import java.util.Arrays;

import event.Priority;

public final class TransportContext {
    public final String transportName;
    public final byte[] payload;
    public final Priority priority;

    public TransportContext(String transportName, byte[] payload, Priority priority) {
        this.transportName = transportName;
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext other = (TransportContext) obj;
            if (this.transportName.equals(other.transportName) && Arrays.equals(this.payload, other.payload) && this.priority.equals(other.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode gives 0 for a null payload, so only transportName and priority need to
        // be non-null here.
        return ((((this.transportName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.payload)) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public final String toString() {
        // A null payload prints as empty. NO_WRAP keeps the output on one line.
        String extras = this.payload == null ? "" : Base64.encodeToString(this.payload, Base64.NO_WRAP);
        return "TransportContext(" + this.transportName + ", " + this.priority + ", " + extras + ")";
    }
}
