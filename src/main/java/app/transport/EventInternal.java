/*
 * Holds one event: a transport name, an optional integer code, an encoded payload, wall-clock and
 * uptime timestamps, and a string-valued metadata map. getMetadata and getMetadataInt read that
 * map with defaults of an empty string and zero. toBuilder copies every field into an
 * EventInternalBuilder, giving it its own copy of the map. equals and hashCode cover all six
 * fields, so two events built from equal values match.
 */
package app.transport;

import java.util.HashMap;

public final class EventInternal {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;
    /**
     * Raw map whose values the getters cast to String, so a non-String value makes them throw
     * ClassCastException.
     */
    public final HashMap autoMetadata;

    public EventInternal(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }

    public final String getMetadata(String name) {
        String value = (String) this.autoMetadata.get(name);
        return value == null ? "" : value;
    }

    /**
     * A missing key gives 0. A present value that is not a decimal integer, such as "abc", throws
     * NumberFormatException from Integer.parseInt.
     */
    public final int getMetadataInt(String name) {
        String value = (String) this.autoMetadata.get(name);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * transportName and encodedPayload must be non-null or this throws NullPointerException before
     * any builder is returned, while code may be null. The metadata map is copied, so edits made
     * through the builder leave this event's map untouched.
     */
    public final EventInternalBuilder toBuilder() {
        EventInternalBuilder builder = new EventInternalBuilder();
        if (this.transportName == null) {
            throw new NullPointerException("Null transportName");
        }
        builder.transportName = this.transportName;
        builder.code = this.code;
        if (this.encodedPayload == null) {
            throw new NullPointerException("Null encodedPayload");
        }
        builder.encodedPayload = this.encodedPayload;
        builder.eventMillis = this.eventMillis;
        builder.uptimeMillis = this.uptimeMillis;
        builder.autoMetadata = new HashMap(this.autoMetadata);
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventInternal) {
            EventInternal other = (EventInternal) obj;
            if (this.transportName.equals(other.transportName)) {
                // code is the only field compared null-safely here, and two null codes count as
                // equal.
                if (this.code == null ? other.code == null : this.code.equals(other.code)) {
                    if (this.encodedPayload.equals(other.encodedPayload) && this.eventMillis == other.eventMillis && this.uptimeMillis == other.uptimeMillis && this.autoMetadata.equals(other.autoMetadata)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step XORs the running hash with one field's hash and multiplies by 1000003, and a
        // null code contributes 0. Longs fold their high and low 32 bits, so eventMillis of (1L <<
        // 32) | 1 contributes 1 ^ 1 = 0.
        int hash = (this.transportName.hashCode() ^ 1000003) * 1000003;
        hash = (((hash ^ (this.code == null ? 0 : this.code.hashCode())) * 1000003) ^ this.encodedPayload.hashCode()) * 1000003;
        hash = (hash ^ ((int) (this.eventMillis ^ (this.eventMillis >>> 32)))) * 1000003;
        return ((hash ^ ((int) ((this.uptimeMillis >>> 32) ^ this.uptimeMillis))) * 1000003) ^ this.autoMetadata.hashCode();
    }

    @Override
    public final String toString() {
        return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
    }
}
