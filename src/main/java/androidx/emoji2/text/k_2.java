package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import app.transport.VoiceClient;
import compat.LoaderCallback;

// The load task run on the loader's own pool; the pool is shut down once it has run.
public final class k_2 implements Runnable {
    public final VoiceClient client;
    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public k_2(VoiceClient client, LoaderCallback callback, ThreadPoolExecutor executor) {
        this.client = client;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        this.executor.shutdown();
    }
}
