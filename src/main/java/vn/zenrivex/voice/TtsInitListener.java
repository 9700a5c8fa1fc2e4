/*
 * Forwards the TextToSpeech init status to the player's main handler as SpeechTask kind 0, so
 * initialisation is handled there.
 */
package vn.zenrivex.voice;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final SpeechPlayer session;

    public TtsInitListener(SpeechPlayer s) {
        this.session = s;
    }

    @Override
    public void onInit(int status) {
        session.main.post(new SpeechTask(session, status, 0));
    }
}
