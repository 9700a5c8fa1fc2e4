/*
 * Turns touches on the bubble window into three gestures: a tap, a long press and a drag. A down
 * touch records the finger's screen position and the window's start offset, then schedules the
 * long-press runnable on the service handler. A move past the touch slop cancels that runnable and
 * starts dragging, which shifts the shared bubbleParams by the finger's offset. On release, a drag
 * either closes the bubble over the close target or snaps it to a side edge, and a plain tap posts
 * a read or pause task.
 */
package vn.zenrivex.voice;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/** Touches on the bubble: tap reads or pauses, long press opens the menu, drag moves or closes it. */
public final class BubbleTouchListener implements View.OnTouchListener {
    public final FloatingBubbleManager manager;
    public boolean dragging;
    public boolean longPressed;
    /**
     * Posted with the long-press timeout on every down, and removed on the first drag move, on up
     * and on cancel, so it runs only if the finger stays still long enough.
     */
    private final DispatchRunnable longPress = new DispatchRunnable(1, this);
    private float downX, downY;
    private int startX, startY;

    public BubbleTouchListener(FloatingBubbleManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        FloatingBubbleManager m = manager;
        PneReaderService svc = m.readerService;
        WindowManager.LayoutParams lp = m.bubbleParams;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                longPressed = false;
                // Raw coordinates are screen-based, so the offset stays correct even though the
                // view itself moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = lp.x;
                startY = lp.y;
                m.wake();
                svc.handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example: with a slop of 16 px, a move of dx 10, dy 10 (about 14.1) is still a
                // tap, while dx 12, dy 12 (about 17) starts a drag.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(m.context).getScaledTouchSlop()) {
                    dragging = true;
                    svc.handler.removeCallbacks(longPress);
                    m.removeMenu();
                    m.showCloseTarget();
                }
                if (dragging) {
                    lp.x = startX + (int) dx;
                    lp.y = startY + (int) dy;
                    m.windowManager.updateViewLayout(view, lp);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                svc.handler.removeCallbacks(longPress);
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    // Only a real UP over the target closes the bubble; a CANCEL always snaps it
                    // back.
                    boolean close = up && m.overCloseTarget();
                    m.hideCloseTarget();
                    if (close) {
                        svc.closeBubble(true);
                    } else {
                        m.snapToEdge(m.getScreenSize(), true);
                    }
                } else if (up && !longPressed) {
                    // Idle: read the screen; reading: pause or resume.
                    svc.handler.post(new ServiceActionTask(svc, m.readMode == SpeechPlayer.IDLE ? 4 : 2));
                }
                return true;
            }
            default:
                return false;
        }
    }
}
