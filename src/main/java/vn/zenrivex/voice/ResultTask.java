/*
 * Delivers a download outcome on the player's thread. Kind 0 attaches the downloaded file to its
 * request and hands the request to onItemReady, and any other kind speaks the error message
 * through fallback speech. Both cases drop results whose generation no longer matches the player.
 */
package vn.zenrivex.voice;

import java.io.File;
import java.io.Serializable;

public final class ResultTask implements Runnable {
    public final SpeechPlayer session;
    public final int kind;
    public final int generation;
    public final PendingDownload request;
    public final Serializable payload;

    public ResultTask(SpeechPlayer session, int generation, PendingDownload request, Serializable payload, int kind) {
        this.kind = kind;
        this.session = session;
        this.generation = generation;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (generation != session.generation) break;
                // The file is stored on the request before onItemReady, so the player receives the
                // request with its audio already attached.
                request.file = (File) payload;
                session.onItemReady(request);
                break;
            default:
                if (generation != session.generation) break;
                session.speakWithFallback(request, ((CodedIOException) payload).getMessage());
                break;
        }
    }
}
