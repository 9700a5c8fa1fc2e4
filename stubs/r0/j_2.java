// Stand-in for Play services' Task (obfuscated r0.j_2): a one-shot result holder with a listener queue.
package r0;

public class j_2 {
    public final ListenerQueue b = new ListenerQueue();
    private boolean complete;
    private Object result;
    private Exception failure;

    /** Completes the task with a failure. */
    public void d(Exception e) {
        synchronized (this) {
            if (complete) return;
            complete = true;
            failure = e;
        }
        b.b(this);
    }

    /** Completes the task with a result. */
    public void e(Object value) {
        synchronized (this) {
            if (complete) return;
            complete = true;
            result = value;
        }
        b.b(this);
    }

    /** Posts the queued listeners if the task is done; otherwise the completing thread does it. */
    public void i() {
        synchronized (this) {
            if (!complete) return;
        }
        b.b(this);
    }

    public synchronized boolean c() {
        return complete && failure == null;
    }

    public synchronized Object a() {
        return result;
    }

    public synchronized Exception f() {
        return failure;
    }
}
