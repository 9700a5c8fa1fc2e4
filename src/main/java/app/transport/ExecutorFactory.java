package app.transport;

import java.util.concurrent.Executors;

import inject.Factory;

// Gives the executor that stores and schedules events, one thread in order.
public final class ExecutorFactory implements Factory {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    @Override
    public Object create() {
        return Executors.newSingleThreadExecutor();
    }
}
