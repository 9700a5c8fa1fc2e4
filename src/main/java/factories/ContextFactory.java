package factories;

import di.ContextHolder;
import inject.Factory;

// Gives the held context; the kind tells its two uses apart.
public final class ContextFactory implements Factory {
    public final ContextHolder holder;
    public final int kind;

    public ContextFactory(ContextHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public Object create() {
        return this.holder.instance;
    }
}
