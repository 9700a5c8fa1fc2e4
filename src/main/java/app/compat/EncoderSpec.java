/*
 * Takes a tag in its constructor but keeps no state.
 */
package app.compat;

public final class EncoderSpec {
    public EncoderSpec(int tag) {
    }
}
