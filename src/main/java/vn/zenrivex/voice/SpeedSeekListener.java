/*
 * Maps seek bar progress to a reading speed, shows it in the speed label, and saves it only when
 * the user moved the bar.
 */
package vn.zenrivex.voice;

import android.widget.SeekBar;

/** Seek bar progress -> reading speed (0.6x + progress / 10). */
public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ReaderSetupActivity activity;

    public SpeedSeekListener(ReaderSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress 4 gives 1.0x; progress 20 shows 2.6x but is saved as 2.0.
        final float speed = progress / 10f + 0.6f;
        activity.speedView.setText(FloatingBubbleManager.formatSpeed(speed));
        // Changes from code, such as setting the initial position, update the label without
        // writing to preferences.
        if (fromUser) VoicePrefs.prefs(activity).edit().putFloat("speed", Math.max(0.6f, Math.min(2.0f, speed))).apply();
    }

    @Override public final void onStartTrackingTouch(SeekBar bar) {}
    @Override public final void onStopTrackingTouch(SeekBar bar) {}
}
