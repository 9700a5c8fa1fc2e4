// Stand-in for ML Kit's InputImage (obfuscated G0.a_2) built from a Bitmap: b is its width, c its height.
package G0;

import android.graphics.Bitmap;

public final class a_2 {
    public final Bitmap a;
    public final int b, c;

    public a_2(Bitmap bitmap) {
        this.a = bitmap;
        this.b = bitmap.getWidth();
        this.c = bitmap.getHeight();
    }
}
