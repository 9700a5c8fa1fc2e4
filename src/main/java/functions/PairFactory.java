package functions;

import di.ContextHolder;
import factories.ContextFactory;
import inject.Factory;

// The component's storage node. Nothing reads its product.
public final class PairFactory implements Factory {
    public PairFactory(int kind, ContextHolder holder, ContextFactory contextFactory) {
    }

    @Override
    public Object create() {
        return null;
    }
}
