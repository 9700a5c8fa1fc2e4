package clock;

import android.os.SystemClock;

import time.TimeSource;

// Milliseconds since boot; never goes backwards.
public final class UptimeSource implements TimeSource {
    public UptimeSource(int kind) {
    }

    @Override
    public long currentTimeMillis() {
        return SystemClock.elapsedRealtime();
    }
}
