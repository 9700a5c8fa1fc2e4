package vn.zenrivex.voice;

import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

/** Helpers for reading browser pages: address-bar ids, the URL they show, word-pair overlap. */
public abstract class BrowserTextUtil {
    /** Address-bar view ids of common Android browsers, "package:id/name". */
    public static final String[] SOURCE_VIEW_IDS = {
            "com.android.chrome:id/url_bar",
            "com.chrome.beta:id/url_bar",
            "com.chrome.dev:id/url_bar",
            "com.chrome.canary:id/url_bar",
            "org.chromium.chrome:id/url_bar",
            "com.coccoc.trinhduyet:id/url_bar",
            "com.microsoft.emmx:id/url_bar",
            "com.brave.browser:id/url_bar",
            "com.vivaldi.browser:id/url_bar",
            "com.kiwibrowser.browser:id/url_bar",
            "com.sec.android.app.sbrowser:id/location_bar_edit_text",
            "com.sec.android.app.sbrowser.beta:id/location_bar_edit_text",
            "org.mozilla.firefox:id/mozac_browser_toolbar_url_view",
            "org.mozilla.firefox_beta:id/mozac_browser_toolbar_url_view",
            "com.opera.browser:id/url_field",
            "com.opera.mini.native:id/url_field",
            "com.duckduckgo.mobile.android:id/omnibarTextInput",
    };

    // A host name (or IPv4 address) with an optional port and path; browsers often hide the scheme.
    static final Pattern BARE_HOST = Pattern.compile(
            "(?i)(?:(?:[a-z0-9-]+\\.)+[a-z]{2,}|[0-9]{1,3}(?:\\.[0-9]{1,3}){3})(?::[0-9]+)?(?:[/?#]\\S*)?");

    /** The URL an address bar shows, with https added to a bare host; null for search words or empty text. */
    public static String parseUrl(CharSequence text) {
        if (text == null) return null;
        String s = text.toString().trim();
        if (s.isEmpty() || s.matches(".*\\s.*")) return null;
        if (s.matches("(?i)https?://\\S+")) return s;
        if (BARE_HOST.matcher(s).matches()) return "https://" + s;
        return null;
    }

    /** The set of lower-cased consecutive word pairs, e.g. "Một hai ba" gives "một hai", "hai ba". */
    public static HashSet<String> wordPairs(String text) {
        HashSet<String> pairs = new HashSet<>();
        if (text == null) return pairs;
        String prev = null;
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.isEmpty()) continue;
            if (prev != null) pairs.add(prev + " " + word);
            prev = word;
        }
        return pairs;
    }
}
