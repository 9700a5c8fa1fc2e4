/*
 * Supplies a new WorkSetup from each create call; WorkSetup carries no state.
 */
package sync;

import inject.Factory;
import jobs.WorkSetup;
import jobs.WorkSetupProvider;
import providers.ValueProvider;

public final class SyncFactory implements WorkSetupProvider {
    public SyncFactory(ValueProvider executorProvider, ValueProvider storeProvider, Factory workSchedulerFactory, ValueProvider guardProvider) {
    }

    @Override
    public Object create() {
        return new WorkSetup();
    }
}
