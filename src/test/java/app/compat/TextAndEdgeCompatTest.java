/*
 * Checks TextDirectionCompat and EdgeEffectCompat against the platform under Robolectric, with a
 * shadow that leaves the edge effect active. Text params carry the view's locales, the baseline
 * setters match TextView's own results, negative heights throw, and a pull on a fresh effect is
 * taken in full.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.LocaleList;
import android.widget.EdgeEffect;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextAndEdgeCompatTest.GlowEdgeEffect.class)
public class TextAndEdgeCompatTest {
    // Robolectric's own EdgeEffect shadow turns the effect off; this one keeps the glow.
    @Implements(EdgeEffect.class)
    public static class GlowEdgeEffect {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0;
        }
    }

    @Test
    public void textParamsBaselinesAndEdgePull() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        view.setTextLocales(LocaleList.forLanguageTags("vi-VN"));
        assertEquals(LocaleList.forLanguageTags("vi-VN"), TextDirectionCompat.createTextParams(view).textLocales);

        TextDirectionCompat.setFirstBaselineHeight(view, 80);
        assertEquals(80, view.getFirstBaselineToTopHeight());
        // Both font padding settings are compared because TextView measures the last baseline from
        // the font's bottom with padding and from its descent without.
        for (boolean fontPadding : new boolean[]{true, false}) {
            TextView ours = new TextView(context);
            TextView platform = new TextView(context);
            ours.setIncludeFontPadding(fontPadding);
            platform.setIncludeFontPadding(fontPadding);
            TextDirectionCompat.setLastBaselineHeight(ours, 48);
            platform.setLastBaselineToBottomHeight(48);
            assertEquals(platform.getPaddingBottom(), ours.getPaddingBottom());
        }
        assertThrows(IllegalArgumentException.class, () -> TextDirectionCompat.setFirstBaselineHeight(view, -1));
        assertThrows(IllegalArgumentException.class, () -> TextDirectionCompat.setLastBaselineHeight(view, -1));

        EdgeEffect edge = new EdgeEffect(context);
        assertEquals(0f, EdgeEffectCompat.getDistance(edge), 0f);
        // From distance 0, a pull of 0.25 is consumed whole and becomes the new distance; 0.5 is
        // the touch position across the edge.
        assertEquals(0.25f, EdgeEffectCompat.onPullDistance(edge, 0.25f, 0.5f), 1e-4f);
        assertEquals(0.25f, EdgeEffectCompat.getDistance(edge), 1e-4f);
    }
}
