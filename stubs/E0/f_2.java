// Stand-in for ML Kit's Text.TextBlock (obfuscated E0.f_2): a is its text, b its box in the input image.
package E0;

import android.graphics.Rect;

public final class f_2 {
    public final String a;
    public final Rect b;

    public f_2(String text, Rect box) {
        this.a = text;
        this.b = box;
    }
}
