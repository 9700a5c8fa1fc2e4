package app.transport;

import java.util.concurrent.Executors;

import inject.Factory;

// Gives the executor that stores and schedules events, one thread in order.
public final class AppContextFactory implements Factory {
    public static final AppContextFactory INSTANCE = new AppContextFactory();

    @Override
    public Object create() {
        return Executors.newSingleThreadExecutor();
    }
}
