/*
 * A marker interface with no methods; EventScheduler implements it.
 */
package scheduling;

public interface Scheduler {
}
