/*
 * Holds one of two exclusive sets of layout inputs: either a locale list alone, or a paint, a
 * direction heuristic and start and end padding.
 */
package app.text;

import android.os.LocaleList;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

// What text layout of a view depends on.
public final class TextLayoutParams {
    public final LocaleList textLocales;
    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int paddingStart;
    public final int paddingEnd;

    /**
     * Locale-only form. The paint and direction are null and both paddings are zero, so readers
     * must check which form they hold.
     */
    public TextLayoutParams(LocaleList textLocales) {
        this.textLocales = textLocales;
        this.textPaint = null;
        this.textDirection = null;
        this.paddingStart = 0;
        this.paddingEnd = 0;
    }

    /**
     * Paint form; textLocales is null here.
     */
    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirection, int paddingStart, int paddingEnd) {
        this.textLocales = null;
        this.textPaint = textPaint;
        this.textDirection = textDirection;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }
}
