// Stand-in for Play services' task listener nodes (obfuscated r0.g_2): one listener bound to the
// executor it runs on. Success goes to d_2, failure to c_2, and b hears of every outcome.
package r0;

import java.util.concurrent.Executor;

public final class g_2 {
    public final Executor executor;
    public final Object listener;

    public g_2(Executor executor, Object listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /** Hands the finished task to the listener on its executor. */
    public void a(final j_2 task) {
        executor.execute(new Runnable() {
            @Override public void run() {
                if (listener instanceof d_2 && task.c()) ((d_2) listener).h(task.a());
                if (listener instanceof c_2 && !task.c()) ((c_2) listener).d(task.f());
                if (listener instanceof b) ((b) listener).c(task);
            }
        });
    }
}
