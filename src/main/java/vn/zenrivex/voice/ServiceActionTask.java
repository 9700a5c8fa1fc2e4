/*
 * Runs one reader action picked by the command number given at construction. Most branches hand
 * off to the service or its SpeechPlayer. Command 6 stops speech and replaces the bubble's menu
 * and overlay with a full-screen selection overlay. Any number not listed falls through to a read
 * through safeRead().
 */
package vn.zenrivex.voice;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

/** Runs one of the reader service's actions, chosen by {@code command}. */
public final class ServiceActionTask implements Runnable {

  public final int command;
  public final PneReaderService service;

  public ServiceActionTask(PneReaderService service, int command) {
    this.command = command;
    this.service = service;
  }

  @Override
  public void run() {
    switch (command) {
      case 0: {
        Intent intent = new Intent(service, ReaderSetupActivity.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP reuses an
        // existing setup screen by clearing what sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        service.startActivity(intent);
        break;
      }
      case 1:
        service.closeBubble(true);
        break;
      case 2: {
        SpeechPlayer speaker = service.speaker;
        // This toggles between pause and resume.
        if (speaker.state == SpeechPlayer.PAUSED) {
          speaker.resume();
        } else {
          // pause() ignores every state except PLAYING and BUFFERING, so this branch does nothing
          // while idle.
          speaker.pause();
        }
        break;
      }
      case 3:
        // Cleared here too because setState() only resets host.continuous when the player actually
        // changes to IDLE.
        service.continuous = false;
        service.speaker.stop();
        break;
      case 4:
        service.startReading(false, null, null);
        break;
      case 5:
        service.startReading(true, null, null);
        break;
      case 6: {
        service.speaker.stop();
        FloatingBubbleManager bubbleUi = service.bubble;
        bubbleUi.removeMenu();
        bubbleUi.removeOverlay();
        bubbleUi.selectionOverlay = new SelectionOverlayView(bubbleUi, bubbleUi.context);
        WindowManager.LayoutParams layoutParams = FloatingBubbleManager.createLayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        try {
          bubbleUi.windowManager.addView(bubbleUi.selectionOverlay, layoutParams);
        } catch (Exception e) {
          // If the window manager refuses the view, the field is reset and the bubble stays
          // visible.
          bubbleUi.selectionOverlay = null;
          return;
        }
        View bubble = bubbleUi.bubble;
        if (bubble != null) {
          bubble.setVisibility(View.INVISIBLE);
        }
        bubbleUi.selectionOverlay.setAlpha(0f);
        bubbleUi.selectionOverlay.animate().alpha(1f).setDuration(150).start();
        break;
      }
      default:
        service.safeRead(null, null, true, new ReaderResultCallback(service));
        break;
    }
  }
}
