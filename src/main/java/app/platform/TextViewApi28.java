/*
 * Static pass-throughs to newer TextView locale and first-baseline calls, plus a split of a
 * LocaleList into language tags.
 */
package app.platform;

import android.os.LocaleList;
import android.widget.TextView;

public final class TextViewApi28 {
    private TextViewApi28() {
    }

    public static LocaleList getTextLocales(TextView textView) {
        return textView.getTextLocales();
    }

    /**
     * Splits the comma-joined tags; for example "en-US,fr" gives {"en-US", "fr"}.
     */
    public static String[] getLanguageTags(LocaleList locales) {
        return locales.toLanguageTags().split(",");
    }

    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }
}
