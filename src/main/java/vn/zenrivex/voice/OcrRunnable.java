package vn.zenrivex.voice;

import android.graphics.Rect;
import android.view.Display;

import java.util.ArrayList;
import java.util.Collections;

// Chụp màn hình cho đường đọc OCR (sau khi bong bóng đã ẩn) và giao ảnh cho ScreenshotCallback.
public final class OcrRunnable implements Runnable {
    public final PneReaderService service;
    public final Rect area;
    public final SpeechJob job;

    public OcrRunnable(PneReaderService service, Rect area, int[] screen, int[] focus, int[] bounds,
                       LearnedStats learned, boolean refocus, int chars, TextCallback cb, ArrayList<String> parts) {
        this.service = service;
        this.area = area;
        this.job = new SpeechJob(service, screen, focus, bounds, learned, refocus, chars, cb, parts);
    }

    @Override
    public void run() {
        // A failed request still ends the job, so busy clears and the bubble comes back.
        try {
            service.takeScreenshot(Display.DEFAULT_DISPLAY, service.getMainExecutor(),
                new ScreenshotCallback(service.recognizerHolder, job, area));
        } catch (Exception e) {
            job.speakText("Không chụp được màn hình", Collections.emptyList());
        }
    }
}
