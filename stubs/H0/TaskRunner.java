// Stand-in for ML Kit's task runner (no outside name): runs a job on an executor and completes a task
// with its result, or fails it with an ML Kit exception.
package H0;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskRunner {
    public r0.j_2 a(Executor executor, final Callable<Object> job, final A.b token) {
        final r0.j_2 task = new r0.j_2();
        executor.execute(new Runnable() {
            @Override public void run() {
                if (token.a) {
                    task.d(new A0.a_2("This detector is already closed!", 14));
                    return;
                }
                try {
                    task.e(job.call());
                } catch (A0.a_2 e) {
                    task.d(e);
                } catch (Throwable t) {
                    // Engine errors (a missing library included) fail the task.
                    A0.a_2 e = new A0.a_2("Internal error has occurred when executing ML Kit tasks", 13);
                    e.initCause(t);
                    task.d(e);
                }
            }
        });
        return task;
    }
}
