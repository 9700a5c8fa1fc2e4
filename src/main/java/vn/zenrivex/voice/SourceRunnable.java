package vn.zenrivex.voice;

import app.transport.VoiceClient;

/** Kind 0: off the main thread, asks the server for the page's text and hands it to UpdateTask. */
public final class SourceRunnable implements Runnable {
    public final PneReaderService service;
    public final String url;
    public final int[] bounds, focus;

    public SourceRunnable(PneReaderService service, String url, int[] bounds, int[] focus, int kind) {
        this.service = service;
        this.url = url;
        this.bounds = bounds;
        this.focus = focus;
    }

    @Override
    public void run() {
        String pageText;
        try {
            pageText = new VoiceClient(service, 4).extract(url).optString("text", null);
        } catch (Exception e) {
            // Null text makes UpdateTask read the screen instead.
            pageText = null;
        }
        service.handler.post(new UpdateTask(service, pageText, bounds, focus, url));
    }
}
