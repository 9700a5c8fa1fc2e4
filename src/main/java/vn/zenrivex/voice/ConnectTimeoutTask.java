/*
 * Runs one step of an audio download for the player: kind 0 starts the fetch, and any other kind
 * reports a failed connection. It only does so while its captured generation still matches the
 * player's current one.
 */
package vn.zenrivex.voice;

/**
 * Kind 0 runs fetchAudio from its first attempt. Any other kind reports the connection
 * failure through fallback speech.
 */
public final class ConnectTimeoutTask implements Runnable {
    public final SpeechPlayer session;
    public final int kind;
    public final int generation;
    public final PendingDownload request;

    public ConnectTimeoutTask(SpeechPlayer session, int generation, PendingDownload request, int kind) {
        this.kind = kind;
        this.session = session;
        this.generation = generation;
        this.request = request;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                session.fetchAudio(generation, request, 0);
                break;
            default:
                // A generation mismatch means the player has moved on since this task was created,
                // so a late failure report is dropped silently instead of being spoken over newer
                // playback.
                if (generation == session.generation) {
                    session.speakWithFallback(request,
                            "Không kết nối được máy chủ PNe Voice");
                }
                break;
        }
    }
}
