package app.platform;

import java.util.Locale;

import app.widget.TextViewLike;

public final class TextViewDirectionApi {
    private TextViewDirectionApi() {
    }

    public static Locale getTextLocale(TextViewLike textView) {
        return textView.getTextLocale();
    }

    // 1 is View.LAYOUT_DIRECTION_RTL.
    public static int getLayoutDirection(TextViewLike textView) {
        return textView.getLayoutDirection();
    }

    // One of View.TEXT_DIRECTION_*.
    public static int getTextDirectionMode(TextViewLike textView) {
        return textView.getTextDirection();
    }
}
