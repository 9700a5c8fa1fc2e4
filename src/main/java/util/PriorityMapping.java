package util;

import event.Priority;

public final class PriorityMapping {
    private PriorityMapping() {
    }

    // The value stored in transport_contexts.priority.
    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
