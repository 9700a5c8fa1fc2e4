package app.compat;

import android.graphics.Paint;
import android.os.Build;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import app.platform.TextPaddingApi;
import app.platform.TextUtilsApi;
import app.platform.TextViewApi28;
import app.platform.TextViewDirectionApi;
import app.text.TextLayoutParams;

public abstract class TextDirectionCompat {
    public static TextLayoutParams createTextParams(TextView textView) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? new TextLayoutParams(TextViewApi28.getTextLocales(textView))
                : TextDirectionCompat.createTextParamsInternal(textView);
    }

    private static TextLayoutParams createTextParamsInternal(TextView textView) {
        TextPaint textPaint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int paddingStart = TextPaddingApi.getPaddingStart(textView);
        int paddingEnd = TextPaddingApi.getPaddingEnd(textView);
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && (textView.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            String languageTag = TextViewApi28.getLanguageTags(
                    TextUtilsApi.toLocaleList(TextViewDirectionApi.getTextLocale(textView)))[0];
            switch (Character.getDirectionality(languageTag.codePointAt(0))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC: {
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                }
                default: {
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                }
            }
        } else {
            boolean isRtl = TextViewDirectionApi.getLayoutDirection(textView) == View.LAYOUT_DIRECTION_RTL;
            switch (TextViewDirectionApi.getTextDirectionMode(textView)) {
                case View.TEXT_DIRECTION_ANY_RTL: {
                    textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                }
                case View.TEXT_DIRECTION_LTR: {
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                    break;
                }
                case View.TEXT_DIRECTION_RTL: {
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                }
                case View.TEXT_DIRECTION_LOCALE: {
                    textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                    break;
                }
                case View.TEXT_DIRECTION_FIRST_STRONG_LTR: {
                    break;
                }
                case View.TEXT_DIRECTION_FIRST_STRONG_RTL: {
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                }
                default: {
                    if (isRtl) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                }
            }
        }
        return new TextLayoutParams(textPaint, textDirectionHeuristic, paddingStart, paddingEnd);
    }

    public static void setFirstBaselineHeight(TextView textView, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TextViewApi28.setFirstBaselineToTopHeight(textView, height);
        } else {
            Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
            int fontMetricsTop = textView.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;
            if (height > Math.abs(fontMetricsTop)) {
                textView.setPadding(textView.getPaddingLeft(), height + fontMetricsTop, textView.getPaddingRight(), textView.getPaddingBottom());
            }
        }
    }

    public static void setLastBaselineHeight(TextView textView, int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int fontMetricsBottom = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        if (height > Math.abs(fontMetricsBottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), height - fontMetricsBottom);
        }
    }
}
