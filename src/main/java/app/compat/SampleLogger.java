package app.compat;

public final class SampleLogger {
    private SampleLogger() {
    }

    // Called every 50 samples; it is given nothing to log.
    public static void log() {
    }
}
