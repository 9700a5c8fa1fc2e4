/*
 * Manages every overlay window of the reader: the drawn bubble, its pop-up menu, the red close
 * target shown during drags, and the ongoing read-state notification. All windows are
 * accessibility overlays built by createLayoutParams with top-start gravity, so their x and y are
 * pixel offsets from the screen's top-left corner. The service calls showBubble, then setReadState
 * as SpeechPlayer changes state, and dismissBubble to tear everything down. wake restarts a fade
 * timer on the service handler while idle. showMenu, overCloseTarget and snapToEdge read
 * bubbleParams, which only showBubble creates.
 */
package vn.zenrivex.voice;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.compat.IconRenderer;

/** The reader's floating bubble, its menu, the close target and the read-state notification. */
public final class FloatingBubbleManager {
    /**
     * setReadState and dismissBubble share this id, so the same notification is updated in place
     * and cancelled.
     */
    private static final int NOTIFICATION_ID = 7301;
    private static final String CHANNEL = "pne_reader";
    private static final int BLUE = 0xFF1565C0;

    public final Context context;
    public final PneReaderService readerService;
    public final WindowManager windowManager;
    /** The bubble view; null while it is not on screen. */
    public View bubble;
    /** The open menu; null when closed. */
    public View menuLayout;
    /** The region selection overlay; null when closed. */
    public View selectionOverlay;
    /** SpeechPlayer's state: 0 idle, 1 buffering, 2 playing, 3 paused. */
    public int readMode;
    /**
     * Used as a fraction, both for the ring's arc and for the notification percent.
     */
    float readProgress;
    /**
     * Created once by showBubble and kept through dismissBubble, so the bubble reappears where it
     * was last left; BubbleTouchListener and snapToEdge change its x and y in place.
     */
    WindowManager.LayoutParams bubbleParams;
    /**
     * Non-null only between showCloseTarget and hideCloseTarget; closeParams keeps its last value
     * after that.
     */
    View closeTarget;
    WindowManager.LayoutParams closeParams;
    /**
     * Bubble side in pixels; every centre calculation below adds size / 2.
     */
    final int size;
    /**
     * wake removes it before each re-post, so at most one fade is pending.
     */
    final ModeTask fadeTask = new ModeTask(this, 1);
    /**
     * One Paint is shared by the bubble and the close target, so each draw sets its own style and
     * colour first; the ring drawing leaves it in STROKE.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingBubbleManager(Context ctx, PneReaderService svc) {
        context = ctx;
        readerService = svc;
        // The service's own WindowManager: only it may add accessibility overlays.
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        size = dp(56);
    }

    /**
     * Top-start gravity makes lp.x and lp.y offsets from the top-left corner, which all the
     * position sums here assume; TRANSLUCENT lets the screen show through the round bubble's
     * corners.
     */
    public static WindowManager.LayoutParams createLayoutParams(int w, int h, int flags) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(w, h,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, flags, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        return lp;
    }

    /**
     * Locale.US keeps a dot as the decimal separator: 2f gives "2.0x".
     */
    public static String formatSpeed(float speed) {
        return String.format(Locale.US, "%.1fx", speed);
    }

    /**
     * Example: at density 2.75, dp(56) is round(154.0), that is 154 px.
     */
    int dp(float v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }

    /**
     * getRealMetrics includes the system bars, matching windows laid out with
     * FLAG_LAYOUT_NO_LIMITS.
     */
    public int[] getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void showBubble() {
        // A second call while the bubble is shown does nothing, so the view is never added twice.
        if (bubble != null) return;
        View view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawBubble(canvas, this);
            }
        };
        view.setOnTouchListener(new BubbleTouchListener(this));
        // The last position is kept while the service runs; the first time it is the right edge.
        if (bubbleParams == null) {
            int[] screen = getScreenSize();
            bubbleParams = createLayoutParams(size, size, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Example: on a 1080 x 2400 screen with size 154, the bubble first appears at x 926, y
            // 800.
            bubbleParams.x = screen[0] - size;
            bubbleParams.y = screen[1] / 3;
        }
        windowManager.addView(view, bubbleParams);
        bubble = view;
        wake();
    }

    /** Removes every window and the notification; safe to call again. */
    public void dismissBubble() {
        // Dropping the fade first keeps it from running after the bubble is gone.
        readerService.handler.removeCallbacks(fadeTask);
        removeMenu();
        removeOverlay();
        hideCloseTarget();
        if (bubble != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
        // Resetting to idle keeps a later showBubble from drawing an old progress ring.
        readMode = SpeechPlayer.IDLE;
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }

    /** Restores full alpha and, while idle, arms the fade again. */
    void wake() {
        // The fade is dropped even when there is no bubble, so none outlives dismissal.
        readerService.handler.removeCallbacks(fadeTask);
        if (bubble == null) return;
        // Cancels any running view animation, so the 1f alpha set next is not overwritten by it.
        bubble.animate().cancel();
        bubble.setAlpha(1f);
        // While reading, the bubble stays opaque; only an idle bubble fades, after 4 seconds.
        if (readMode == SpeechPlayer.IDLE) readerService.handler.postDelayed(fadeTask, 4000L);
    }

    void drawBubble(Canvas canvas, View view) {
        float w = view.getWidth();
        float r = w / 2f;
        float ring = w * 0.07f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BLUE);
        // The disc radius r - ring/2 puts its edge exactly at the outer edge of the ring stroke,
        // which is centred on the box inset by ring. Example: width 154 gives ring 10.78 and a
        // disc radius of about 71.6.
        canvas.drawCircle(r, r, r - ring / 2f, paint);
        // Icon 0 when idle or buffering, 1 when paused, 2 when playing.
        int icon = 0;
        if (readMode != SpeechPlayer.IDLE) {
            RectF box = new RectF(ring, ring, w - ring, w - ring);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(0x55FFFFFF);
            canvas.drawOval(box, paint);
            paint.setColor(Color.WHITE);
            if (readMode == SpeechPlayer.BUFFERING) {
                // Buffering: a turning quarter arc.
                canvas.drawArc(box, (SystemClock.uptimeMillis() / 3) % 360, 90f, false, paint);
                // The start angle moves one degree every 3 ms of uptime, and this delayed
                // invalidate keeps redrawing for as long as the state is buffering.
                view.postInvalidateDelayed(40L);
            } else {
                // Starts at -90°, the top, and runs clockwise: progress 0.25 draws a 90° arc.
                canvas.drawArc(box, -90f, 360f * readProgress, false, paint);
                icon = readMode == SpeechPlayer.PLAYING ? 2 : 1;
            }
        }
        IconRenderer.drawIcon(canvas, icon, r, r, w * 0.46f, Color.WHITE);
    }

    public void setBubbleHidden(boolean hidden) {
        // Hiding also closes the menu, so it does not stay beside an invisible bubble; INVISIBLE
        // keeps the window and its params.
        if (hidden) removeMenu();
        if (bubble != null) bubble.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shows SpeechPlayer's state on the bubble and in an ongoing notification. */
    public void setReadState(int state, float progress) {
        // Stored before wake, because wake reads readMode to decide whether to arm the fade.
        readMode = state;
        readProgress = progress;
        wake();
        if (bubble != null) bubble.invalidate();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (state == SpeechPlayer.IDLE) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Đọc nhanh", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Truncates rather than rounds: progress 0.999 shows 99%.
        int percent = (int) (progress * 100);
        Intent intent = new Intent(context, ReaderSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Buffering shows an indeterminate bar; in the other states the bar and the text show the
        // same percent.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("PNe Voice")
                .setContentText(state == SpeechPlayer.BUFFERING ? "Đang chuẩn bị giọng đọc…"
                        : (state == SpeechPlayer.PAUSED ? "Đã tạm dừng " : "Đang đọc… ") + percent + "%")
                .setProgress(100, percent, state == SpeechPlayer.BUFFERING)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Reusing the id replaces the notification instead of stacking a new one, and
        // setOnlyAlertOnce keeps the updates silent.
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public void showMenu() {
        // Any open menu goes first, so at most one exists.
        removeMenu();
        wake();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0263238);
        background.setCornerRadius(dp(12));
        menu.setBackground(background);
        menu.setPadding(0, dp(6), 0, dp(6));
        // The stop row appears only while not idle.
        if (readMode != SpeechPlayer.IDLE) addRow(menu, 3, "Dừng đọc", new ServiceActionTask(readerService, 3));
        addRow(menu, 4, "Đọc cả bài (tự cuộn)", new ServiceActionTask(readerService, 5));
        addRow(menu, 5, "Chọn vùng", new ServiceActionTask(readerService, 6));
        addRow(menu, 6, "Tốc độ " + formatSpeed(VoicePrefs.getSpeed(context)), new ModeTask(this, 0));
        addRow(menu, 7, "Cài đặt", new ServiceActionTask(readerService, 0));
        addRow(menu, 8, "Đóng", new ServiceActionTask(readerService, 1));
        menu.setOnTouchListener(new OverlayTouchListener(this));
        WindowManager.LayoutParams lp = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // The menu opens beside the bubble, on the side away from the screen edge.
        int screenW = getScreenSize()[0];
        // Compares the bubble's centre with the screen's middle. Example: screen 1080, x 926, size
        // 154: centre 1003 > 540, so the menu is anchored from the right with x = 1080 - 926 =
        // 154, and its right edge meets the bubble's left edge.
        if (bubbleParams.x + size / 2 > screenW / 2) {
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.x = screenW - bubbleParams.x;
        } else {
            // On the left half, the menu starts at the bubble's right edge.
            lp.x = bubbleParams.x + size;
        }
        lp.y = bubbleParams.y;
        windowManager.addView(menu, lp);
        menuLayout = menu;
    }

    /**
     * Each row draws its icon in its own left padding; a click removes the menu before running the
     * action, so the action sees menuLayout as null.
     */
    void addRow(LinearLayout menu, int icon, String label, Runnable action) {
        TextView row = new TextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                float h = getHeight();
                // The icon centre sits h/2 + 4 dp from the left, inside the 52 dp padding that
                // keeps the label clear of it.
                IconRenderer.drawIcon(canvas, icon, h / 2f + dp(4), h / 2f, h * 0.5f, Color.WHITE);
            }
        };
        row.setText(label);
        row.setTextColor(Color.WHITE);
        row.setTextSize(15);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight(dp(44));
        row.setPadding(dp(52), 0, dp(20), 0);
        row.setOnClickListener(v -> {
            removeMenu();
            action.run();
        });
        menu.addView(row);
    }

    /**
     * Does nothing when no menu is open, so callers need no check.
     */
    public void removeMenu() {
        if (menuLayout == null) return;
        windowManager.removeView(menuLayout);
        menuLayout = null;
    }

    public void removeOverlay() {
        if (selectionOverlay != null) {
            windowManager.removeView(selectionOverlay);
            selectionOverlay = null;
        }
        // The bubble is made visible even when no overlay was open.
        if (bubble != null) bubble.setVisibility(View.VISIBLE);
    }

    /**
     * Centred across the screen, 48 dp above the bottom; NOT_TOUCHABLE keeps the target from
     * taking touches during the drag.
     */
    void showCloseTarget() {
        int target = dp(64);
        int[] screen = getScreenSize();
        closeTarget = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float r = getWidth() / 2f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xCCC62828);
                canvas.drawCircle(r, r, r, paint);
                IconRenderer.drawIcon(canvas, 8, r, r, r, Color.WHITE);
            }
        };
        closeParams = createLayoutParams(target, target, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Example: on a 1080 x 2400 screen at density 2.75, the target is 176 px and sits at x
        // 452, y 2400 - 176 - 132 = 2092.
        closeParams.x = (screen[0] - target) / 2;
        closeParams.y = screen[1] - target - dp(48);
        windowManager.addView(closeTarget, closeParams);
    }

    void hideCloseTarget() {
        if (closeTarget == null) return;
        windowManager.removeView(closeTarget);
        closeTarget = null;
    }

    /** True when the bubble's centre lies within the close target's reach. */
    boolean overCloseTarget() {
        // Compares the squared distance between centres with (2 * half)^2, so the reach equals the
        // target's full width. Example: target 176 gives half 88 and a reach of 176 px, so centres
        // 100 px apart (dx 60, dy 80) count as over it.
        int half = closeParams.width / 2;
        int dx = bubbleParams.x + size / 2 - (closeParams.x + half);
        int dy = bubbleParams.y + size / 2 - (closeParams.y + half);
        return dx * dx + dy * dy <= 4 * half * half;
    }

    /** Moves the bubble to the nearer side edge and back inside the screen. */
    public void snapToEdge(int[] screen, boolean animate) {
        // The side is chosen by the bubble's centre, and y is clamped so the whole bubble stays on
        // screen. Example: 1080 x 2400, size 154, x 300: the centre 377 < 540 gives edge 0, and y
        // 2350 becomes 2246.
        int edge = bubbleParams.x + size / 2 < screen[0] / 2 ? 0 : screen[0] - size;
        bubbleParams.y = Math.max(0, Math.min(bubbleParams.y, screen[1] - size));
        if (!animate) {
            bubbleParams.x = edge;
            windowManager.updateViewLayout(bubble, bubbleParams);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(bubbleParams.x, edge).setDuration(200L);
        animator.addUpdateListener(a -> {
            // The animation can outlive the bubble; frames after dismissal are skipped.
            if (bubble == null) return;
            bubbleParams.x = (int) a.getAnimatedValue();
            windowManager.updateViewLayout(bubble, bubbleParams);
        });
        animator.start();
    }
}
