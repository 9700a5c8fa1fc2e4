package fonts;

import android.util.TypedValue;

public final class ReaderOverlay {
    public static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();

    private ReaderOverlay() {
    }
}
