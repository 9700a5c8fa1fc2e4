package vn.zenrivex.voice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Filters the read segments, updates the learned stats, then hands the result to the TextCallback. */
public final class SpeechJob {
    public final PneReaderService service;
    public final int[] range, indices, filter;
    public final LearnedStats voiceSource;
    public final boolean learnEnabled;
    public final int maxLength;
    public final TextCallback callback;
    public final ArrayList fallback;

    public SpeechJob(PneReaderService service, int[] range, int[] indices, int[] filter,
                    LearnedStats voiceSource, boolean learnEnabled, int maxLength,
                    TextCallback callback, ArrayList fallback) {
        this.service = service; this.range = range; this.indices = indices; this.filter = filter;
        this.voiceSource = voiceSource; this.learnEnabled = learnEnabled; this.maxLength = maxLength;
        this.callback = callback; this.fallback = fallback;
    }

    public final void speakText(String message, List texts) {
        PneReaderService svc = service;
        final PneReaderService s = svc;
        s.bubble.setBubbleHidden(false);
        SplitOptions opts = new SplitOptions();
        int left = range[0];
        opts.screenHeight = range[1];
        opts.focusPoint = indices;
        // Deduplication applies only when the "main_only" preference is on (default true) and no
        // filter is given.
        opts.dedupe = s.getApplicationContext()
                .getSharedPreferences("pne_voice", Context.MODE_PRIVATE)
                .getBoolean("main_only", true) && filter == null;
        opts.bounds = filter;
        opts.skipKeys = voiceSource.skipKeys();
        if (learnEnabled) opts.ignoredWords = s.skipWords;
        ArrayList segments = TextUtil.filterSegments(texts, opts);
        int total = 0;
        for (String seg : (ArrayList<String>) segments) total += seg.length();
        // The cap is never below 60. For example, maxLength 50 gives a cap of 100, so 101
        // characters counts as long.
        int cap = Math.max(60, maxLength * 2);
        boolean isLong = total > cap;
        // Counters change only when learning is off and there is no filter.
        if (!learnEnabled && filter == null) {
            if (isLong) voiceSource.ocrReads++; else voiceSource.treeReads++;
        }
        VoicePrefs.saveLearned(s, voiceSource);
        s.busy = false;
        // The toast shows only when nothing was read and maxLength is 0.
        if (message != null && total == 0 && maxLength == 0) {
            s.showToast(message);
        }
        // The filtered segments are used when the text is long or maxLength is 0. Otherwise the
        // fallback list is used.
        callback.onTextsReady(isLong || maxLength == 0 ? segments : fallback);
    }
}
