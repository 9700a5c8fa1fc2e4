package vn.zenrivex.voice;

import java.io.File;

/**
 * One queued audio item. file stays null until a kind-0 ResultTask attaches the downloaded file.
 */
public final class PendingDownload {
    public final String source;
    public File file;
    public boolean started;
    public boolean finished;

    public PendingDownload(String downloadUrl) {
        this.source = downloadUrl;
    }
}
