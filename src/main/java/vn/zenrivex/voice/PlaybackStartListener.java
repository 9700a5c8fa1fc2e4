/*
 * Starts playback once the media player is prepared and marks SpeechPlayer as playing. A stale
 * generation returns without starting anything.
 */
package vn.zenrivex.voice;

import android.media.MediaPlayer;

public final class PlaybackStartListener implements MediaPlayer.OnPreparedListener {
        public final SpeechPlayer owner;
        public final int generation;

        public PlaybackStartListener(SpeechPlayer owner, int generation) {
            this.owner = owner;
            this.generation = generation;
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            if (generation != owner.generation) {
                return;
            }
            // Speed is applied before start so playback begins at the chosen rate.
            owner.applySpeed();
            player.start();
            owner.setState(SpeechPlayer.PLAYING);
        }
    }
