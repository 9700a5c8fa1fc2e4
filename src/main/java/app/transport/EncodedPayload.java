/*
 * Holds an encoding and its raw bytes as one value whose equality and hash follow the byte
 * content, not array identity.
 */
package app.transport;

import java.util.Arrays;

import api.Encoding;

// Equal when the encoding and the bytes' content are equal.
public final class EncodedPayload {
    public final Encoding encoding;
    /**
     * Kept as passed, not copied; changing the array later changes equality and the hash.
     */
    public final byte[] bytes;

    public EncodedPayload(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EncodedPayload)) {
            return false;
        }
        EncodedPayload other = (EncodedPayload) obj;
        return this.encoding.equals(other.encoding) && Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        // Mixes the encoding hash with the array content hash, so payloads with equal contents get
        // equal hashes, as equals requires.
        return ((this.encoding.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        // Leaves the byte content out of the text.
        return "EncodedPayload{encoding=" + this.encoding + ", bytes=[...]}";
    }
}
