package app.platform;

import android.widget.TextView;

public final class LayoutDirectionApi {
    private LayoutDirectionApi() {
    }

    public static boolean isRtl(TextView textView) {
        return textView.getIncludeFontPadding();
    }
}
