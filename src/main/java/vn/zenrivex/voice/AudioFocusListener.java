package vn.zenrivex.voice;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final SpeechPlayer session;

    public AudioFocusListener(SpeechPlayer s) {
        this.session = s;
    }

    @Override
    public void onAudioFocusChange(int focus) {
        // Focus changes go through main, so SpeechTask kind 1 runs on the player's main
        // thread with the raw focus code.
        session.main.post(new SpeechTask(session, focus, 1));
    }
}
