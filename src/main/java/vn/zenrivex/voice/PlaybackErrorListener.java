/*
 * Handles a media player error for one download task when the generation still matches
 * SpeechPlayer's. It deletes the downloaded file, marks the task to use text-to-speech, releases
 * the player and speaks the task's source text instead.
 */
package vn.zenrivex.voice;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        public final SpeechPlayer owner;
        public final int generation;
        public final PendingDownload task;

        public PlaybackErrorListener(SpeechPlayer owner, int generation, PendingDownload task) {
            this.owner = owner;
            this.generation = generation;
            this.task = task;
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            if (generation == owner.generation) {
                //noinspection ResultOfMethodCallIgnored
                task.file.delete();
                task.file = null;
                task.useTts = true;
                owner.releasePlayer();
                owner.speakWithTts(task.source);
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, even for a stale generation.
            return true;
        }
    }
