/*
 * Reads the Context out of a ContextHolder on each create call, so every call returns the same
 * held instance.
 */
package factories;

import di.ContextHolder;
import inject.Factory;

// Gives the held context.
public final class ContextFactory implements Factory {
    public final ContextHolder holder;

    public ContextFactory(ContextHolder holder, int kind) {
        this.holder = holder;
    }

    @Override
    public Object create() {
        return this.holder.instance;
    }
}
