package functions;

import di.ContextHolder;
import factories.ContextFactory;
import inject.Factory;

// The component's storage node. Nothing reads its product.
public final class PairFactory implements Factory {
    public final int kind;
    public final ContextHolder holder;
    public final ContextFactory contextFactory;

    public PairFactory(int kind, ContextHolder holder, ContextFactory contextFactory) {
        this.kind = kind;
        this.holder = holder;
        this.contextFactory = contextFactory;
    }

    @Override
    public Object create() {
        return null;
    }
}
