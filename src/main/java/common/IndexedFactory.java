package common;

import config.ConfigProvider;
import jobs.JobConfig;

public final class IndexedFactory implements ConfigProvider {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object create() {
        return new JobConfig();
    }
}
