package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import app.transport.VoiceClient;
import compat.LoaderCallback;

// The load task run on the loader's own pool. Nothing in the tree says what it loads.
public final class k_2 implements Runnable {
    public k_2(VoiceClient client, LoaderCallback callback, ThreadPoolExecutor executor) {
    }

    @Override
    public void run() {
    }
}
