/*
 * Resolves colour, drawable and font attributes through RuntimeHelper on a Robolectric attribute
 * set, recording each font callback in reports. A font that resolves is reported later on the main
 * looper; a failure is reported at once.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.FontCallback;
import vn.zenrivex.voice.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> reports = new ArrayList<>();
    private final FontCallback callback = new FontCallback() {
        public void onRetrieved(Typeface typeface) {
            reports.add(typeface);
        }

        public void onFailed() {
            reports.add("failed");
        }
    };

    /**
     * Builds a one-attribute set for fontFamily, resolves index 0 with the given style and
     * recycles the attributes before returning the result.
     */
    private Typeface font(String ref, int style) {
        RuntimeHelper attrs = RuntimeHelper.obtainAttributes(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.fontFamily, ref).build(), new int[]{android.R.attr.fontFamily}, 0);
        Typeface typeface = attrs.resolveFont(0, style, callback);
        attrs.recycleAttributes();
        return typeface;
    }

    @Test
    public void resolvesColoursDrawablesAndFonts() {
        RuntimeHelper attrs = RuntimeHelper.obtainAttributes(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/brand").addAttribute(android.R.attr.background, "@drawable/btn_primary").build(),
                new int[]{android.R.attr.textColor, android.R.attr.background}, 0);
        // Index 0 is textColor and index 1 is background, following the order of the attribute
        // array.
        assertEquals(context.getColor(R.color.brand), attrs.resolveColorStateList(0).getDefaultColor());
        assertNotNull(attrs.resolveDrawable(1));
        attrs.recycleAttributes();

        // A font file: success is posted to the main looper, and the style is cached.
        Typeface file = font("@font/dejavu_sans_mono_oblique", Typeface.BOLD);
        assertNotNull(file);
        assertEquals(Arrays.asList(), reports);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(file), reports);
        // The repeat call returns the cached typeface and also posts a report, which is why the
        // family font lands at index 2 after the next idle.
        assertSame(file, font("@font/dejavu_sans_mono_oblique", Typeface.BOLD));
        assertEquals(Typeface.BOLD, file.getStyle());

        // A font-family XML resource also resolves, and it is reported only after the looper
        // idles.
        Typeface family = font("@font/dejavu_mono", Typeface.NORMAL);
        assertNotNull(family);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(family, reports.get(2));

        // Failures report on the calling thread: XML that is not a font-family, and no font at all.
        reports.clear();
        assertNull(font("@xml/accessibility_service_config", Typeface.NORMAL));
        assertNull(font("@string/app_name", Typeface.NORMAL));
        assertEquals(Arrays.asList("failed", "failed"), reports);
    }
}
