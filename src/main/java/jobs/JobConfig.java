/*
 * An empty class with no state; IndexedFactory creates instances of it.
 */
package jobs;

public final class JobConfig {
}
