package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;

// Gives each new thread the name it was made with.
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, this.name);
    }
}
