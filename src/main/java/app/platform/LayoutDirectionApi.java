package app.platform;

import android.view.View;
import android.widget.TextView;

public final class LayoutDirectionApi {
    private LayoutDirectionApi() {
    }

    public static boolean isRtl(TextView textView) {
        return textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
