package app.transport;

import android.util.Base64;

import java.util.Arrays;

import event.Priority;

public final class TransportContext {
    public final String transportName;
    public final byte[] payload;
    public final Priority priority;

    public TransportContext(String str, byte[] bArr, Priority priority) {
        this.transportName = str;
        this.payload = bArr;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            // payload is compared by content, so equal bytes in distinct arrays match. hashCode
            // uses Arrays.hashCode to stay consistent with this.
            if (this.transportName.equals(transportContext.transportName) && Arrays.equals(this.payload, transportContext.payload) && this.priority.equals(transportContext.priority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((((this.transportName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.payload)) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public final String toString() {
        byte[] bArr = this.payload;
        // A null payload prints as empty. Flag 2 is Base64.NO_WRAP, which keeps the output on one
        // line.
        String encodeToString = bArr == null ? "" : Base64.encodeToString(bArr, 2);
        return "TransportContext(" + this.transportName + ", " + this.priority + ", " + encodeToString + ")";
    }
}
