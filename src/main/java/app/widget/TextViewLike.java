package app.widget;

import android.os.LocaleList;
import android.text.TextPaint;
import android.text.method.TransformationMethod;

import java.util.Locale;

// The TextView methods the text helpers read; a TextView subclass implements it as is.
public interface TextViewLike {
    TextPaint getPaint();

    TransformationMethod getTransformationMethod();

    int getInputType();

    Locale getTextLocale();

    LocaleList getTextLocales();

    int getPaddingStart();

    int getPaddingEnd();

    int getLayoutDirection();

    int getTextDirection();
}
