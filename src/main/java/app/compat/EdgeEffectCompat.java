package app.compat;

import android.os.Build;
import android.widget.EdgeEffect;

import app.platform.EdgeEffectApi31;
import app.platform.EdgeEffectLegacy;

public abstract class EdgeEffectCompat {

    public static float getDistance(EdgeEffect edgeEffect) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? EdgeEffectApi31.getDistance(edgeEffect) : 0;
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectLegacy.onPullDistance(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }
}
