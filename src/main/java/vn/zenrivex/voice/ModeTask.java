package vn.zenrivex.voice;

import android.content.SharedPreferences;

/** Bubble action: cycle the reading speed (0) or fade the idle bubble (other). */
public final class ModeTask implements Runnable {
  public final int mode;
  public final FloatingBubbleManager overlay;

  public ModeTask(FloatingBubbleManager overlay, int mode) {
    this.mode = mode;
    this.overlay = overlay;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0: {
        PneReaderService svc = overlay.readerService;
        // Advances to the next preset, wrapping from 1.5 to 0.8. A stored speed within 0.05 of no
        // preset restarts at 0.8.
        float[] speeds = new float[] {0.8f, 1.0f, 1.2f, 1.5f};
        float current = VoicePrefs.getSpeed(svc);
        float next = speeds[0];
        for (int i = 0; i < speeds.length; i += 1) {
          if (Math.abs(speeds[i] - current) < 0.05f) {
            next = speeds[(i + 1) % speeds.length];
            break;
          }
        }
        SpeechPlayer speaker = svc.speaker;
        SharedPreferences p = VoicePrefs.prefs(speaker.appContext);
        p.edit().putFloat("speed", Math.max(0.6f, Math.min(2.0f, next))).apply();
        // A paused player gets the new speed from applySpeed() when resumed.
        if (speaker.mediaPlayer != null && speaker.state == SpeechPlayer.PLAYING) {
          speaker.applySpeed();
        }
        if (speaker.tts != null && speaker.ttsReady) {
          speaker.tts.setSpeechRate(VoicePrefs.getSpeed(speaker.appContext));
        }
        overlay.showMenu();
        break;
      }
      default:
        // The fade applies only while the bubble exists, the player is idle and no menu is open.
        if (overlay.bubble != null && overlay.readMode == SpeechPlayer.IDLE && overlay.menuLayout == null) {
          overlay.bubble.animate().alpha(0.6f).setDuration(400).start();
        }
        break;
    }
  }
}
