package app.platform;

import app.widget.TextViewLike;

public final class TextPaddingApi {
    private TextPaddingApi() {
    }

    public static int getPaddingStart(TextViewLike textView) {
        return textView.getPaddingStart();
    }

    public static int getPaddingEnd(TextViewLike textView) {
        return textView.getPaddingEnd();
    }
}
