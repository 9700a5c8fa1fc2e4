/*
 * Runs small actions on the main thread, with kind choosing how target, value and payload are
 * read. Kind 0 shows a download error and stops the player. Kind 1 speaks text through
 * TextToSpeech. Any other kind updates a progress bar and its label. In kinds 0 and 1, value is a
 * player generation, and a stale one makes the task do nothing.
 */
package vn.zenrivex.voice;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class UiTask implements Runnable {
    public final Object target;
    public final int kind;
    public final int value;
    public final Object payload;

    public UiTask(int value, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SpeechPlayer player = (SpeechPlayer) target;
                // A stale generation means playback was restarted or stopped after this error was
                // queued, so it is ignored.
                if (value != player.generation) break;
                player.host.showMessage(((CodedIOException) payload).getMessage());
                player.stop();
                break;
            case 1:
                SpeechPlayer speaker = (SpeechPlayer) target;
                if (value != speaker.generation) break;
                // The rate is read from preferences for each utterance, so a speed change applies
                // from the next chunk.
                speaker.tts.setSpeechRate(VoicePrefs.getSpeed(speaker.appContext));
                // QUEUE_FLUSH drops anything still queued. The utterance id is
                // "pne-<generation>-<index>", e.g. "pne-3-0".
                speaker.tts.speak((String) payload, TextToSpeech.QUEUE_FLUSH, new Bundle(),
                        "pne-" + value + "-" + speaker.index);
                speaker.setState(SpeechPlayer.PLAYING);
                break;
            default:
                // Here value is a percentage, so 42 sets the bar to 42 and the label to "Đang tải…
                // 42%".
                ProgressBar progress = (ProgressBar) target;
                progress.setProgress(value);
                String status = "Đang tải… " + value + "%";
                ((TextView) payload).setText(status);
                break;
        }
    }
}
