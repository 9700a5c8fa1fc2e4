/*
 * An empty class with no state; SyncFactory creates instances of it.
 */
package jobs;

public final class WorkSetup {
}
