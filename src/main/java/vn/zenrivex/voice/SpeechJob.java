package vn.zenrivex.voice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Filters the read segments, updates the learned stats, then hands the result to the TextCallback. */
public final class SpeechJob {
    public final PneReaderService service;
    public final int[] screen, focus, bounds;
    public final LearnedStats learned;
    public final boolean refocus;
    public final int chars;
    public final TextCallback callback;
    public final ArrayList<String> parts;

    public SpeechJob(PneReaderService service, int[] screen, int[] focus, int[] bounds,
                    LearnedStats learned, boolean refocus, int chars,
                    TextCallback callback, ArrayList<String> parts) {
        this.service = service; this.screen = screen; this.focus = focus; this.bounds = bounds;
        this.learned = learned; this.refocus = refocus; this.chars = chars;
        this.callback = callback; this.parts = parts;
    }

    public final void speakText(String message, List texts) {
        service.bubble.setBubbleHidden(false);
        SplitOptions opts = new SplitOptions();
        opts.screenHeight = screen[1];
        opts.focusPoint = focus;
        // Main-only filtering applies only when the "main_only" preference is on (default true)
        // and no bounds are given.
        opts.mainOnly = service.getApplicationContext()
                .getSharedPreferences("pne_voice", Context.MODE_PRIVATE)
                .getBoolean("main_only", true) && bounds == null;
        opts.bounds = bounds;
        opts.skipKeys = learned.skipKeys();
        if (refocus) opts.ignoredWords = service.skipWords;
        ArrayList<String> segments = TextUtil.filterSegments(texts, opts);
        int total = 0;
        for (String seg : segments) total += seg.length();
        // The cap is never below 60. For example, 50 characters from the accessibility tree give a
        // cap of 100, so 101 OCR characters count as long.
        int cap = Math.max(60, chars * 2);
        boolean isLong = total > cap;
        // Counters change only on a read that is not a refocus and has no bounds.
        if (!refocus && bounds == null) {
            if (isLong) learned.ocrReads++; else learned.treeReads++;
        }
        VoicePrefs.saveLearned(service, learned);
        service.busy = false;
        // The toast shows only when nothing was read and the accessibility tree gave no text.
        if (message != null && total == 0 && chars == 0) {
            service.showToast(message);
        }
        // The OCR segments are used when their text is long or the accessibility tree gave no
        // text. Otherwise the accessibility tree's parts are used.
        callback.onTextsReady(isLong || chars == 0 ? segments : parts);
    }
}
