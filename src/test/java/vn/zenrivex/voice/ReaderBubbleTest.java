/*
 * Robolectric tests for the reader service and its floating bubble, driven by synthetic touches on
 * the bubble, its menu and the region-selection overlay. Setup connects a service, blocks the
 * player's executor with a 60-second sleeping task so that queued downloads never run, and
 * installs an active window holding texts A and B. Teardown releases the service. The tests then
 * check the player's queue and state codes, the views held by the window manager, preferences,
 * notifications and toasts.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The reader service's jobs, driven through the connected service and touches on its bubble. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBubbleTest {
    /**
     * A and B are the two body texts on the default screen; the tests check which of them reaches
     * the queue.
     */
    static final String A = "Giá vàng hôm nay tăng mạnh sau phiên giao dịch cuối tuần";
    static final String B = "Ngân hàng nhà nước giữ nguyên lãi suất điều hành quý tới";
    PneReaderService svc;
    FloatingBubbleManager fb;

    @Before
    public void connect() {
        svc = Robolectric.buildService(PneReaderService.class).create().get();
        svc.onServiceConnected();
        fb = svc.bubble;
        // Audio downloads wait behind this task until release() interrupts it, so the player
        // stays in the state the bubble put it in.
        svc.speaker.executor.execute(() -> {
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                // released
            }
        });
        // A spans y 100 to 140 and B spans y 200 to 240 in a 320x470 root; the region test selects
        // between these bands.
        screen(node(A, 10, 100, 310, 140, false), node(B, 10, 200, 310, 240, false));
    }

    @After
    public void release() {
        svc.release();
    }

    /**
     * Builds a visible node with screen bounds. Its package "com.news" is also the key under which
     * learned stats are stored.
     */
    static AccessibilityNodeInfo node(String text, int l, int t, int r, int b, boolean clickable) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setBoundsInScreen(new Rect(l, t, r, b));
        n.setVisibleToUser(true);
        n.setClickable(clickable);
        n.setPackageName("com.news");
        return n;
    }

    void screen(AccessibilityNodeInfo... children) {
        // The root covers 320x470 and becomes the service's active window, replacing any earlier
        // screen.
        AccessibilityNodeInfo root = node(null, 0, 0, 320, 470, false);
        for (AccessibilityNodeInfo child : children) shadowOf(root).addChild(child);
        shadowOf(svc).setRootInActiveWindow(root);
    }

    List<View> windows() {
        // The views currently added through the bubble's window manager, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(fb.windowManager)).getViews();
    }

    void touch(View v, int action, float x, float y) {
        // Down time and meta state are 0; only the action and the coordinates vary between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void tap() {
        touch(fb.bubble, MotionEvent.ACTION_DOWN, 290, 180);
        touch(fb.bubble, MotionEvent.ACTION_UP, 290, 180);
        // idle(0) runs what the click posted, such as starting a read, before the test asserts.
        idle(0);
    }

    void drag(float x, float y) {
        touch(fb.bubble, MotionEvent.ACTION_DOWN, 290, 180);
        touch(fb.bubble, MotionEvent.ACTION_MOVE, x, y);
        // No idle follows, so the snap animation runs only when the test advances the looper.
        touch(fb.bubble, MotionEvent.ACTION_UP, x, y);
    }

    void longPress() {
        touch(fb.bubble, MotionEvent.ACTION_DOWN, 290, 180);
        // Holding past the long-press timeout lets the long press fire before the finger lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(fb.bubble, MotionEvent.ACTION_UP, 290, 180);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    TextView row(int i) {
        // Menu rows are direct children of menuLayout, in the order their labels appear.
        return (TextView) ((ViewGroup) fb.menuLayout).getChildAt(i);
    }

    String queued() {
        StringBuilder sb = new StringBuilder();
        // Sources are joined with no separator, so the tests only check whether a text is
        // contained.
        for (PendingDownload p : svc.speaker.queue) sb.append(p.source);
        return sb.toString();
    }

    @Test
    public void connectShowsBubbleAndFlagTogglesIt() {
        assertTrue(PneReaderService.isBubbleReady());
        assertEquals(List.of(fb.bubble), windows());
        // Disabling removes every window and clears isBubbleReady; enabling brings the bubble back
        // and stores true under "bubble".
        PneReaderService.setBubbleEnabled(svc, false);
        assertFalse(PneReaderService.isBubbleReady());
        assertTrue(windows().isEmpty());
        PneReaderService.setBubbleEnabled(svc, true);
        assertTrue(PneReaderService.isBubbleReady());
        assertTrue(VoicePrefs.prefs(svc).getBoolean("bubble", false));
    }

    @Test
    public void tapReadsActiveWindowAndIgnoresTapWhileBusy() {
        // While busy is set, a tap queues nothing; once it is cleared, a tap queues both texts and
        // stores stats under the page's package.
        svc.busy = true;
        tap();
        assertTrue(svc.speaker.queue.isEmpty());
        svc.busy = false;
        tap();
        assertTrue(queued().contains(A) && queued().contains(B));
        assertNotNull(svc.getSharedPreferences("pne_voice_learn", 0).getString("com.news", null));
    }

    @Test
    public void tapWhileReadingPausesThenResumes() {
        // The first tap starts reading and the second pauses it; state 3 is mirrored in the
        // bubble's readMode.
        tap();
        tap();
        assertEquals(3, svc.speaker.state);
        assertEquals(3, fb.readMode);
        // A third tap resumes, and readMode keeps following the player's state.
        tap();
        assertNotEquals(3, svc.speaker.state);
        assertEquals(svc.speaker.state, fb.readMode);
    }

    @Test
    public void longPressOpensMenuThatOutsideTouchAndRotationClose() {
        longPress();
        // A long press opens the menu instead of reading, so the queue stays empty.
        assertTrue(svc.speaker.queue.isEmpty());
        String[] labels = {"Đọc cả bài (tự cuộn)", "Chọn vùng", "Tốc độ 1.0x", "Cài đặt", "Đóng"};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], row(i).getText().toString());
        assertTrue(windows().contains(fb.menuLayout));
        // A touch outside the menu closes it and clears menuLayout.
        touch(fb.menuLayout, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertNull(fb.menuLayout);
        longPress();
        // A configuration change closes the menu and moves the bubble from x 100 back to 0,
        // leaving the bubble as the only window.
        fb.bubbleParams.x = 100;
        svc.onConfigurationChanged(new Configuration());
        assertNull(fb.menuLayout);
        assertEquals(List.of(fb.bubble), windows());
        assertEquals(0, fb.bubbleParams.x);
    }

    @Test
    public void dragSnapsToEdgeOrClosesOverTarget() {
        // Dropped at (60, 200), the bubble snaps to x 0 once 300 ms of animation have run.
        drag(60, 200);
        idle(300);
        assertEquals(0, fb.bubbleParams.x);
        assertEquals(List.of(fb.bubble), windows());
        touch(fb.bubble, MotionEvent.ACTION_DOWN, 30, 200);
        // Moving to (158, 406) adds a second window while the drag lasts. Releasing there closes
        // the bubble, removes both windows and shows the closed toast.
        touch(fb.bubble, MotionEvent.ACTION_MOVE, 158, 406);
        assertEquals(2, windows().size());
        touch(fb.bubble, MotionEvent.ACTION_UP, 158, 406);
        assertFalse(PneReaderService.isBubbleReady());
        assertTrue(windows().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đã đóng bong bóng"));
    }

    @Test
    public void speedItemCyclesAndRelabels() {
        longPress();
        // Each click steps the stored speed: 1.0 becomes 1.2, and two more clicks bring the label
        // to 0.8. The menu stays open throughout.
        row(2).performClick();
        assertEquals(1.2f, VoicePrefs.getSpeed(svc), 0.001f);
        assertEquals("Tốc độ 1.2x", row(2).getText().toString());
        row(2).performClick();
        row(2).performClick();
        assertEquals("Tốc độ 0.8x", row(2).getText().toString());
        assertEquals(List.of(fb.bubble, fb.menuLayout), windows());
    }

    @Test
    public void selectedRegionReadsOnlyItsText() {
        longPress();
        row(1).performClick();
        View panel = fb.selectionOverlay;
        assertTrue(panel instanceof SelectionOverlayView);
        // While the selection overlay is shown, the bubble is hidden.
        assertEquals(View.INVISIBLE, fb.bubble.getVisibility());
        // The drag spans y 90 to 150, which covers A (100 to 140) but not B (200 to 240).
        touch(panel, MotionEvent.ACTION_DOWN, 0, 90);
        touch(panel, MotionEvent.ACTION_MOVE, 200, 120);
        touch(panel, MotionEvent.ACTION_UP, 320, 150);
        assertEquals(List.of(fb.bubble), windows());
        assertEquals(View.VISIBLE, fb.bubble.getVisibility());
        // Releasing removes the overlay and shows the bubble again; after 150 ms only A has been
        // queued.
        idle(150);
        assertTrue(queued().contains(A) && !queued().contains(B));
    }

    @Test
    public void idleBubbleFadesAndTouchRestoresIt() {
        // After 4.5 seconds without a touch, the bubble fades to 0.6 alpha; a down event restores
        // full opacity.
        idle(4500);
        assertEquals(0.6f, fb.bubble.getAlpha(), 0.01f);
        touch(fb.bubble, MotionEvent.ACTION_DOWN, 290, 180);
        assertEquals(1f, fb.bubble.getAlpha(), 0.01f);
    }

    @Test
    public void readStateShowsOnBubbleAndNotification() {
        NotificationManager nm = svc.getSystemService(NotificationManager.class);
        tap();
        // Starting a read sets readMode 1 and posts an ongoing notification with indeterminate
        // progress.
        assertEquals(1, fb.readMode);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        svc.speaker.setState(2);
        // With state 2 and a queue update, readMode becomes 2 and the notification shows
        // svc.progress times 100, truncated to an int.
        svc.speaker.updateQueue(List.of("Thêm một câu nữa để đọc tiếp."));
        assertEquals(2, fb.readMode);
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals((int) (svc.progress * 100), n.extras.getInt(Notification.EXTRA_PROGRESS));
        // Stopping sets readMode 0 and removes the notification.
        svc.speaker.stop();
        assertEquals(0, fb.readMode);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void settingsOpensSetupAndCloseClosesBubble() {
        longPress();
        // Row 3 starts reader setup. Row 4 closes the bubble, stores false under "bubble" and
        // shows the closed toast.
        row(3).performClick();
        Intent started = shadowOf(svc).getNextStartedActivity();
        assertEquals(ReaderSetupActivity.class.getName(), started.getComponent().getClassName());
        longPress();
        row(4).performClick();
        assertFalse(PneReaderService.isBubbleReady());
        assertFalse(VoicePrefs.prefs(svc).getBoolean("bubble", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đã đóng bong bóng"));
    }

    @Test
    public void stopRowEndsWholeArticleReadAndLeavesBubbleIdle() {
        longPress();
        // Row 0 starts a whole-article read; while it runs, the same row relabels to stop.
        row(0).performClick();
        idle(0);
        assertTrue(svc.continuous);
        longPress();
        assertEquals("Dừng đọc", row(0).getText().toString());
        row(0).performClick();
        // Stopping resets the state, queue, continuous flag and scroll count, and abandons the
        // very focus request the player holds.
        idle(2000);
        assertEquals(0, svc.speaker.state);
        assertTrue(svc.speaker.queue.isEmpty());
        assertFalse(svc.continuous);
        assertEquals(0, svc.scrollCount);
        assertSame(svc.speaker.focusRequest, shadowOf(svc.speaker.audioManager).getLastAbandonedAudioFocusRequest());
        assertEquals(0, fb.readMode);
        assertEquals(List.of(fb.bubble), windows());
        // After the stop, a plain tap reads the screen again.
        tap();
        assertTrue(queued().contains(A));
    }

    @Test
    public void tileTogglesBubbleOrOpensSetup() {
        ReaderTileService tile = Robolectric.buildService(ReaderTileService.class).create().get();
        // With the service connected, a tile click turns the bubble off and marks the tile
        // inactive; a second click turns it back on.
        tile.onClick();
        assertFalse(PneReaderService.isBubbleReady());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertTrue(PneReaderService.isBubbleReady());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        svc.release();
        List<Object> started = new ArrayList<>();
        Class<?> qs = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.service.quicksettings.IQSService");
        // After release, the tile's mService field is replaced by a proxy that records the
        // PendingIntent passed to startActivity. The next click must start reader setup through
        // it.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(qs.getClassLoader(), new Class<?>[]{qs},
                (p, m, args) -> {
                    if (m.getName().equals("startActivity")) started.add(args[1]);
                    return null;
                }));
        tile.onClick();
        assertEquals(1, started.size());
        Intent intent = shadowOf((android.app.PendingIntent) started.get(0)).getSavedIntent();
        assertEquals(ReaderSetupActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** A short clickable text seen on three different screens is learned and then skipped. */
    @Test
    public void recurringChromeIsLearnedThenSkipped() {
        List<List> reads = new ArrayList<>();
        // Each of the four screens carries the short clickable "Trang chủ" plus a different body.
        // The first read still speaks it, and by the fourth it is skipped.
        for (String body : new String[]{A, B, A + " " + B, B + " " + A}) {
            screen(node("Trang chủ", 0, 20, 100, 50, true), node(body, 10, 100, 310, 200, false));
            svc.safeRead(null, null, false, reads::add);
        }
        assertEquals(List.of("Trang chủ.", A + "."), reads.get(0));
        assertEquals(List.of(B + " " + A + "."), reads.get(3));
        // All four reads count toward the screenReads stored for "com.news".
        assertEquals(4, LearnedStats.parse("com.news", svc.getSharedPreferences("pne_voice_learn", 0).getString("com.news", "")).screenReads);
    }
}
