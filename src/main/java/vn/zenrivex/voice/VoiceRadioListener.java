/*
 * Saves a radio group choice by reading the voice id and display name from the tag of the selected
 * radio.
 */
package vn.zenrivex.voice;

import android.view.View;
import android.widget.RadioGroup;

/** Persists the chosen voice when the user picks a radio. */
public final class VoiceRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final ReaderSetupActivity activity;

    public VoiceRadioListener(ReaderSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the group is cleared, the id is -1 and no view is found, so nothing is saved.
        View chosen = group.findViewById(checkedId);
        // Radios without a String array tag are ignored.
        if (chosen != null && chosen.getTag() instanceof String[]) {
            String[] info = (String[]) chosen.getTag();
            VoicePrefs.saveVoice(activity, info[0], info[1]);
        }
    }
}
