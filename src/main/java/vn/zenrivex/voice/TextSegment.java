package vn.zenrivex.voice;

/** One piece of screen text with its bounds in screen pixels. */
public final class TextSegment {
    public final String text;
    public final int left, top, right, bottom;
    /** Clickable node: a candidate for the learned header/footer keys. */
    public final boolean clickable;
    /** Editable node: always skipped in main-only mode. */
    public final boolean editable;
    /** Heading: skipped when short and lying in the header or footer band. */
    public final boolean heading;

    public TextSegment(String text, int left, int top, int right, int bottom,
                       boolean clickable, boolean editable, boolean heading) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.clickable = clickable;
        this.editable = editable;
        this.heading = heading;
    }

    public int centerY() {
        return (top + bottom) / 2;
    }

    public long area() {
        return (long) (right - left) * (bottom - top);
    }
}
