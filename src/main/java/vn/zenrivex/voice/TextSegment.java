package vn.zenrivex.voice;

/** One piece of screen text with its bounds in screen pixels. */
public final class TextSegment {
    public final String text;
    public final int left, top, right, bottom;
    /** Clickable node: a candidate for the learned header/footer keys. */
    public final boolean mainOnly;
    /** Editable node: always skipped in main-only mode. */
    public final boolean excluded;
    /** Heading: skipped when short and lying in the header or footer band. */
    public final boolean emphasized;

    public TextSegment(String text, int left, int top, int right, int bottom,
                       boolean mainOnly, boolean excluded, boolean emphasized) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.mainOnly = mainOnly;
        this.excluded = excluded;
        this.emphasized = emphasized;
    }

    public int centerY() {
        return (top + bottom) / 2;
    }

    public long area() {
        return (long) (right - left) * (bottom - top);
    }
}
