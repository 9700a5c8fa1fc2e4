package audio;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** API 26+ audio focus calls, kept apart so older devices never load AudioFocusRequest. */
public abstract class AudioFocusHelper {
    /** Same focus gain as the pre-26 path: transient, others may duck. */
    public static AudioFocusRequest.Builder newRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    public static int requestFocus(AudioManager am, AudioFocusRequest request) {
        return am.requestAudioFocus(request);
    }

    public static int abandonFocus(AudioManager am, AudioFocusRequest request) {
        return am.abandonAudioFocusRequest(request);
    }
}
