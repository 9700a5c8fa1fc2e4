/*
 * Maps a distance pull onto the older onPull call, which returns nothing, for platforms before API
 * 31.
 */
package app.platform;

import android.widget.EdgeEffect;

public final class EdgeEffectLegacy {
    private EdgeEffectLegacy() {
    }

    public static void onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        edgeEffect.onPull(deltaDistance, displacement);
    }
}
