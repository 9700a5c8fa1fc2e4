/*
 * Writes a switch's new state straight to the main preferences as a boolean under the key given at
 * construction, so each switch needs its own listener.
 */
package vn.zenrivex.voice;

import android.widget.CompoundButton;

/** Switch toggles in the configure card. */
public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ReaderSetupActivity activity;
    public final String prefKey;

    public PrefCheckListener(ReaderSetupActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        VoicePrefs.putFlag(activity, prefKey, checked);
    }
}
