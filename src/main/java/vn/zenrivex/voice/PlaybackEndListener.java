/*
 * Moves SpeechPlayer to its next item when a clip finishes, but only if the generation captured at
 * creation still matches, so a replaced player's completion is ignored.
 */
package vn.zenrivex.voice;

import android.media.MediaPlayer;

public final class PlaybackEndListener implements MediaPlayer.OnCompletionListener {
        public final SpeechPlayer owner;
        public final int generation;

        public PlaybackEndListener(SpeechPlayer owner, int generation) {
            this.owner = owner;
            this.generation = generation;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            if (generation == owner.generation) {
                owner.advance();
            }
        }
    }
