package vn.zenrivex.voice;

import java.util.ArrayList;
import java.util.regex.Pattern;

/** Sentence splitting and chunk packing for SpeechPlayer. */
public abstract class ReaderFragmenter {
    /** Splits after sentence-ending punctuation (kept with its sentence) and at line breaks. */
    public static final Pattern sentenceBreak = Pattern.compile("(?<=[.!?\u2026])\\s+|\\s*\\n\\s*");

    /** Adds the builder's text as one chunk unless it is blank, then empties the builder. */
    public static void flushChunk(StringBuilder builder, ArrayList<String> chunks) {
        String chunk = builder.toString().trim();
        if (!chunk.isEmpty()) chunks.add(chunk);
        builder.setLength(0);
    }
}
