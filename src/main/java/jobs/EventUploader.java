/*
 * An empty class with no state; EventInternalBuilder.create makes instances.
 */
package jobs;

public final class EventUploader {
}
