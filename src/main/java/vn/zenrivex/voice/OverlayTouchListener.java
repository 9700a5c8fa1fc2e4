/*
 * Closes the menu through removeMenu() when a touch is reported outside the window and consumes
 * that event; every other touch returns false so it passes on.
 */
package vn.zenrivex.voice;

import android.view.MotionEvent;
import android.view.View;

/** Touch handling for the overlay backdrop (tap outside to dismiss). */
public final class OverlayTouchListener implements View.OnTouchListener {

  public final FloatingBubbleManager overlay;

  public OverlayTouchListener(FloatingBubbleManager overlay) {
    this.overlay = overlay;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
      overlay.removeMenu();
      return true;
    }
    return false;
  }
}
