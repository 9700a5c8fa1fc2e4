// Stand-in for ML Kit's text recognizer (com.google.mlkit.vision.text.internal.zzn): runs each image
// on its executor through the engine, until close().
package com.google.mlkit.vision.text.internal;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class zzn implements Closeable {
    /** Set once the recognizer is closed. */
    public final AtomicBoolean a = new AtomicBoolean();
    public final H0.TaskRunner b_2 = new H0.TaskRunner();
    public final A.CancelSource c = new A.CancelSource();
    public final Executor d;
    public final K0.a_2 e;

    public zzn(K0.a_2 engine, Executor executor, n0.T7 logger, L0.a_2 options) {
        this.e = engine;
        this.d = executor;
    }

    /** Closes the recognizer and cancels the work not yet started. */
    @Override
    public synchronized void close() {
        if (a.getAndSet(true)) return;
        c.a();
    }
}
