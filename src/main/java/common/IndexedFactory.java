/*
 * Supplies a new JobConfig from every create call.
 */
package common;

import config.ConfigProvider;
import jobs.JobConfig;

public final class IndexedFactory implements ConfigProvider {
    public IndexedFactory(int kind) {
    }

    @Override
    public Object create() {
        return new JobConfig();
    }
}
