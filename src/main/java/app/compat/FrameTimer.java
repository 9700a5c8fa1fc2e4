package app.compat;

import android.os.SystemClock;

import java.io.Closeable;
import java.util.HashMap;

public class FrameTimer implements Closeable {
	private static final int MAX_VALUE = Integer.MAX_VALUE;

	private static final int MAX_COUNT = 500;

	private static final int LOG_SAMPLE_SIZE = 50;

	private static final long RESET_THRESHOLD_US = 1000000L;

	public int count;

	public long maxValue = Integer.MIN_VALUE;

	public long minValue = MAX_VALUE;

	public long startTime;

	public static final HashMap sessions = new HashMap();

	public long lastTime;

	public FrameTimer(final String unusedTag) {
	}

	public void start() {
		this.startTime = SystemClock.elapsedRealtimeNanos() / 1000L;
	}

	/**
	 * Records a timing measurement.
	 *
	 * @param dataPoint the duration in microseconds
	 */
	public void record(final long dataPoint) {
		final long now = SystemClock.elapsedRealtimeNanos() / 1000L;

		if (this.lastTime != 0L && now - this.lastTime >= RESET_THRESHOLD_US) {
			this.count     = 0;
			this.startTime = 0L;
			this.minValue  = MAX_VALUE;
			this.maxValue  = Integer.MIN_VALUE;
		}
		this.lastTime = now;

		this.count++;
		this.minValue = Math.min(this.minValue, dataPoint);
		this.maxValue = Math.max(this.maxValue, dataPoint);

		if (this.count % LOG_SAMPLE_SIZE == 0) {
			SampleLogger.log();
		}

		if (this.count % MAX_COUNT == 0) {
			this.count     = 0;
			this.startTime = 0L;
			this.minValue  = MAX_VALUE;
			this.maxValue  = Integer.MIN_VALUE;
		}
	}

	/**
	 * Records the time elapsed since a start time.
	 * Start time should be in microseconds.
	 */
	public void recordSince(final long startTime) {
		final long now = SystemClock.elapsedRealtimeNanos() / 1000L;
		final long duration = now - startTime;
		record(duration);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws IllegalStateException if {@link #start()} was not called first
	 */
	@Override
	public void close() {
		final long startTime = this.startTime;
		if (startTime == 0L) {
			throw new IllegalStateException("Did you forget to call start()?");
		}
		recordSince(startTime);
	}
}
