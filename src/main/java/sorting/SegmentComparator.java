package sorting;

import java.util.Comparator;

import vn.zenrivex.voice.TextSegment;

/** Orders OCR segments: mode 1 by top, then left (reading order); mode 2 by left only (within one row). */
public final class SegmentComparator implements Comparator<TextSegment> {
    public final int mode;

    public SegmentComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(TextSegment a, TextSegment b) {
        if (mode == 1 && a.top != b.top) return Integer.compare(a.top, b.top);
        return Integer.compare(a.left, b.left);
    }
}
