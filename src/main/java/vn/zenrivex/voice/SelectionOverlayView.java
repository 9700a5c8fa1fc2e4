/*
 * Draws a dimmed full-screen layer with an instruction and, while a finger is down, the rectangle
 * between the touch-down point and the current point. On release, the view-local corners are
 * shifted by the view's position on screen, and the touch slop decides whether they form a region
 * or a single point. The overlay is then removed through FloatingBubbleManager before the read is
 * posted to the service handler.
 */
package vn.zenrivex.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Full-screen overlay in which the user drags a rectangle to read only that region. */
public final class SelectionOverlayView extends View {
    public final FloatingBubbleManager overlay;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * View-local coordinates: start is fixed at touch-down and end follows the finger, so either
     * one may be the smaller.
     */
    private float startX, startY, endX, endY;
    private boolean touching;

    public SelectionOverlayView(FloatingBubbleManager overlay, Context ctx) {
        super(ctx);
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x66000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(overlay.dp(16));
        canvas.drawText("Kéo để khoanh vùng cần đọc", getWidth() / 2f, overlay.dp(96), paint);
        // Until the first touch, only the dim layer and the text are shown.
        if (!touching) return;
        float l = Math.min(startX, endX), t = Math.min(startY, endY);
        float r = Math.max(startX, endX), b = Math.max(startY, endY);
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(l, t, r, b, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(overlay.dp(2));
        paint.setColor(Color.WHITE);
        canvas.drawRect(l, t, r, b, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = endX = event.getX();
                startY = endY = event.getY();
                touching = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP: {
                endX = event.getX();
                endY = event.getY();
                int[] at = new int[2];
                getLocationOnScreen(at);
                // Example: a drag from (500, 900) to (200, 300) in a view placed at (0, 80) gives
                // l 200, t 380, r 500, b 980.
                int l = (int) Math.min(startX, endX) + at[0], t = (int) Math.min(startY, endY) + at[1];
                int r = (int) Math.max(startX, endX) + at[0], b = (int) Math.max(startY, endY) + at[1];
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A drag gives a region; a tap gives a point to read on from.
                int[] rect = null, point = null;
                // Exceeding the slop on either side makes a region; a 10 x 5 px move with slop 16
                // stays a point at its top-left corner.
                if (r - l > slop || b - t > slop) {
                    rect = new int[]{l, t, r, b};
                } else {
                    point = new int[]{l, t};
                }
                overlay.removeOverlay();
                // Read once the overlay is gone from the screen.
                overlay.readerService.handler.postDelayed(new TaskRunnable(this, rect, point, 1), 100L);
                return true;
            }
            default:
                return false;
        }
    }
}
