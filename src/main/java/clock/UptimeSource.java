package clock;

import android.os.SystemClock;

import time.TimeSource;

// Milliseconds since boot; never goes backwards.
public final class UptimeSource implements TimeSource {
    public final int kind;

    public UptimeSource(int kind) {
        this.kind = kind;
    }

    @Override
    public long currentTimeMillis() {
        return SystemClock.elapsedRealtime();
    }
}
