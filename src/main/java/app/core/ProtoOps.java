/*
 * Static encoder helpers. field and tag return the given spec unchanged, register keeps nothing,
 * and unsupported builds an exception naming the value's runtime class.
 */
package app.core;

import app.compat.EncoderSpec;

// Encoder registration helpers. Nothing reads the registered specs back.
public final class ProtoOps {
    private ProtoOps() {
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw unsupported(v); a null
     * value fails here with NullPointerException.
     */
    public static RuntimeException unsupported(Object value) {
        return new UnsupportedOperationException("No encoder for " + value.getClass().getName());
    }

    public static EncoderSpec field(Class type, EncoderSpec spec) {
        return spec;
    }

    public static EncoderSpec tag(EncoderSpec spec, int tag) {
        return spec;
    }

    public static void register(EncoderSpec spec) {
    }
}
