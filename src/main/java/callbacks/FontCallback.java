/*
 * Receives either the loaded Typeface or a failure signal for a font request.
 */
package callbacks;

import android.graphics.Typeface;

public interface FontCallback {
    void onRetrieved(Typeface typeface);

    void onFailed();
}
