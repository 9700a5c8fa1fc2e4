// Stand-in for ML Kit's text-recognition component (obfuscated K0.g_2): a keeps one engine per set of
// options, b chooses the executor recognition runs on.
package K0;

public final class g_2 {
    public final l0.t_2 a = new l0.t_2(2);
    public final ExecutorSelector b = new ExecutorSelector();

    /** Stand-in for ML Kit's ExecutorSelector. */
    public static final class ExecutorSelector {
        public final WorkerProvider a = new WorkerProvider();
    }

    /** Stand-in for the provider of ML Kit's worker executor. */
    public static final class WorkerProvider {
        public Object b() {
            return E0.o.INSTANCE;
        }
    }
}
