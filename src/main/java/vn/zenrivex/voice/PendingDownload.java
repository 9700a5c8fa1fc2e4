package vn.zenrivex.voice;

import java.io.File;

/**
 * One queued audio item. file stays null until a kind-0 ResultTask attaches the downloaded file.
 */
public final class PendingDownload {
    /** The chunk's text. */
    public final String source;
    public File file;
    /** Set when the chunk is to be spoken by the device's TextToSpeech instead of a file. */
    public boolean useTts;
    /** Set once its audio download has been queued. */
    public boolean requested;

    public PendingDownload(String source) {
        this.source = source;
    }
}
