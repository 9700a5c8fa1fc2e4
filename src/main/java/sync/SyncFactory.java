package sync;

import inject.Factory;
import jobs.WorkSetup;
import jobs.WorkSetupProvider;
import providers.ValueProvider;

public final class SyncFactory implements WorkSetupProvider {
    public final ValueProvider executorProvider;
    public final ValueProvider storeProvider;
    public final Factory workSchedulerFactory;
    public final ValueProvider guardProvider;

    public SyncFactory(ValueProvider executorProvider, ValueProvider storeProvider, Factory workSchedulerFactory, ValueProvider guardProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.workSchedulerFactory = workSchedulerFactory;
        this.guardProvider = guardProvider;
    }

    @Override
    public Object create() {
        return new WorkSetup();
    }
}
