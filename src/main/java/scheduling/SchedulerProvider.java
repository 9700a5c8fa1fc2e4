/*
 * A Factory subtype for scheduler suppliers; it adds no methods.
 */
package scheduling;

import inject.Factory;

public interface SchedulerProvider extends Factory {
}
