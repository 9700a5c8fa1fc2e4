/*
 * Runs one of two speech-player callbacks chosen by action: 0 handles the text-to-speech engine's
 * initialization, and any other value handles an audio focus change, with state carrying the
 * matching status. Both branches read and update shared SpeechPlayer fields: its ready, failure,
 * pending-speech and resume flags.
 */
package vn.zenrivex.voice;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class SpeechTask implements Runnable {
    public final int action;
    public final SpeechPlayer speaker;
    public final int state;
    public SpeechTask(SpeechPlayer speaker, int state, int action) {
        this.action = action;
        this.speaker = speaker;
        this.state = state;
    }
    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // state is the TextToSpeech init status
                int languageResult;
                // Any init status other than SUCCESS is handled like an unsupported language.
                if (state == TextToSpeech.SUCCESS) {
                    languageResult = speaker.tts.setLanguage(new Locale("vi", "VN"));
                } else {
                    languageResult = TextToSpeech.LANG_NOT_SUPPORTED;
                }
                // On success the utterance listener is attached, and speech queued before the
                // engine was ready runs once.
                if (languageResult != TextToSpeech.LANG_MISSING_DATA && languageResult != TextToSpeech.LANG_NOT_SUPPORTED) {
                    speaker.ttsReady = true;
                    speaker.tts.setOnUtteranceProgressListener(new UtteranceListener(speaker));
                    UiTask pending = speaker.pendingSpeech;
                    if (pending != null) {
                        // The pending task is cleared before it runs so it cannot be replayed.
                        speaker.pendingSpeech = null;
                        pending.run();
                    }
                } else {
                    speaker.ttsFailed = true;
                    // The message and stop happen only when playback was requested; an idle player
                    // just records the failure.
                    if (speaker.state != SpeechPlayer.IDLE) {
                        speaker.host.showMessage("M\u1ea5t k\u1ebft n\u1ed1i v\u00e0 m\u00e1y ch\u01b0a c\u00f3 gi\u1ecdng \u0111\u1ecdc ti\u1ebfng Vi\u1ec7t d\u1ef1 ph\u00f2ng");
                        speaker.stop();
                    }
                }
                break;
            }
            default: {
                // state is the audio focus change
                if (state != AudioManager.AUDIOFOCUS_LOSS && state != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (state == AudioManager.AUDIOFOCUS_GAIN && speaker.resumePending) {
                        speaker.resume();
                    }
                } else {
                    if (speaker.state == SpeechPlayer.PLAYING || speaker.state == SpeechPlayer.BUFFERING) {
                        speaker.pause();
                        speaker.resumePending = true;
                    }
                }
                break;
            }
        }
    }
}
