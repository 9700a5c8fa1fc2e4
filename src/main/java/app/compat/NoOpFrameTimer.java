package app.compat;

public final class NoOpFrameTimer extends FrameTimer {
    public static final NoOpFrameTimer NO_OP = new NoOpFrameTimer("unusedTag");

    public NoOpFrameTimer(String unusedTag) {
        super(unusedTag);
    }

    @Override
    public final void start() {
    }

    @Override
    public final void record(long dataPoint) {
    }

    @Override
    public final void recordSince(long startTimeUs) {
    }

    @Override
    public final void close() {
    }
}
