/*
 * Wraps a single Locale into a one-entry LocaleList.
 */
package app.platform;

import android.os.LocaleList;

import java.util.Locale;

public final class TextUtilsApi {
    private TextUtilsApi() {
    }

    public static LocaleList toLocaleList(Locale locale) {
        return new LocaleList(locale);
    }
}
