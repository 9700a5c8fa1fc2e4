// Stand-in for the listener queue inside Play services' Task (no outside name): nodes wait here until
// the task is done. One lock around poll and post keeps the posts in the order the nodes were added.
package r0;

import java.util.ArrayDeque;

public final class ListenerQueue {
    private final ArrayDeque<g_2> nodes = new ArrayDeque<>();

    public void a(g_2 node) {
        synchronized (this) {
            nodes.add(node);
        }
    }

    /** Posts every waiting node for the finished task. */
    public void b(j_2 task) {
        synchronized (this) {
            g_2 node;
            while ((node = nodes.poll()) != null) node.a(task);
        }
    }
}
