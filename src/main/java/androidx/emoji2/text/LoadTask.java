package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import app.transport.VoiceClient;
import compat.LoaderCallback;

// The load task run on the loader's own pool. Nothing in the tree says what it loads.
public final class LoadTask implements Runnable {
    public LoadTask(VoiceClient client, LoaderCallback callback, ThreadPoolExecutor executor) {
    }

    @Override
    public void run() {
    }
}
