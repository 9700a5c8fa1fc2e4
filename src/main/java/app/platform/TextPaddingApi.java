/*
 * Static wrappers reading a TextView's start and end padding, which follow layout direction rather
 * than left and right.
 */
package app.platform;

import android.widget.TextView;

public final class TextPaddingApi {
    private TextPaddingApi() {
    }

    public static int getPaddingStart(TextView textView) {
        return textView.getPaddingStart();
    }

    public static int getPaddingEnd(TextView textView) {
        return textView.getPaddingEnd();
    }
}
