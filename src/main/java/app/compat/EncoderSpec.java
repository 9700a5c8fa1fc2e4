package app.compat;

public final class EncoderSpec {
    public final int tag;

    public EncoderSpec(int tag) {
        this.tag = tag;
    }
}
