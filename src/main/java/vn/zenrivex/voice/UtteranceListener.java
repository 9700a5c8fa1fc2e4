package vn.zenrivex.voice;

import android.speech.tts.UtteranceProgressListener;

public final class UtteranceListener extends UtteranceProgressListener {
    public final SpeechPlayer session;

    public UtteranceListener(SpeechPlayer s) {
        this.session = s;
    }

    @Override
    public void onStart(String id) {}

    @Override
    public void onDone(String id) {
        // TextToSpeech calls this listener off the main thread, so completion is posted to
        // main.
        session.main.post(new UiRunnable(3, this, id));
    }

    @Override
    public void onError(String id) {
        // An error counts as completion, so playback moves to the next item instead of stalling.
        onDone(id);
    }
}
