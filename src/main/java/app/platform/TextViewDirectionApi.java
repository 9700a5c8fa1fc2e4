/*
 * Static pass-throughs that read a TextView's text locale, its layout direction and its text
 * direction setting.
 */
package app.platform;

import android.widget.TextView;

import java.util.Locale;

public final class TextViewDirectionApi {
    private TextViewDirectionApi() {
    }

    public static Locale getTextLocale(TextView textView) {
        return textView.getTextLocale();
    }

    /**
     * Returns the resolved direction, View.LAYOUT_DIRECTION_LTR or LAYOUT_DIRECTION_RTL.
     */
    public static int getLayoutDirection(TextView textView) {
        return textView.getLayoutDirection();
    }

    // One of View.TEXT_DIRECTION_*.
    public static int getTextDirectionMode(TextView textView) {
        return textView.getTextDirection();
    }
}
