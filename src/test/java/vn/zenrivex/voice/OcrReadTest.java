/*
 * Robolectric tests for reading the screen through OCR in the reader service. The Bitmap shadow
 * controls the screenshot: wrapHardwareBuffer returns a copy of the static screen, or null, and
 * recycle counts every call, so a test chooses what is captured and can check that bitmaps are
 * released. Each test connects a new service; read() starts a read and polls until the service is
 * no longer busy, and the sources in the player's queue are then inspected. The last test feeds
 * recognizer-shaped results straight into OcrResultCallback to check how blocks are ordered.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Looper;
import android.view.View;

import app.compat.MlKitLoggingOptions;
import app.compat.O4;
import app.compat.R4;

import com.google.mlkit.vision.text.internal.zzn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

/** OCR reads through the service; the screen (ocr-screen.png) comes from the test's Bitmap.wrapHardwareBuffer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = OcrReadTest.ScreenShadow.class)
public class OcrReadTest {
    /**
     * The toast expected whenever recognition yields no usable text.
     */
    static final String FAILED = "Nhận dạng chữ không thành công";
    /**
     * The bitmap that the next screenshot returns; null makes wrapHardwareBuffer return null. It
     * is shared across tests, so each test that reads sets it first.
     */
    static Bitmap screen;
    /**
     * A running total of recycle calls over the whole run, so the tests assert only differences
     * from a starting value.
     */
    static int recycled;

    /** The device's part: the screenshot buffer holds the test's screen (or nothing readable). */
    @Implements(Bitmap.class)
    public static class ScreenShadow extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace space) {
            // A copy is returned so that the service's recycling of it leaves the static screen
            // usable for later reads.
            return screen == null ? null : screen.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        @Implementation
        protected void recycle() {
            recycled++;
            super.recycle();
        }
    }

    ServiceController<PneReaderService> controller;
    PneReaderService svc;

    @Before
    public void connect() {
        // Each test gets a new, connected service, so busy flags and the player's queue start
        // empty.
        controller = Robolectric.buildService(PneReaderService.class).create();
        svc = controller.get();
        svc.onServiceConnected();
    }

    /** Moves the player's generation on, so an audio fetch still under way is dropped, not answered into the next test. */
    @After
    public void stopReading() {
        if (svc.speaker != null) svc.speaker.stop();
    }

    static Bitmap screen() {
        // Decodes ocr-screen.png from the test resources next to this class.
        return BitmapFactory.decodeStream(OcrReadTest.class.getResourceAsStream("ocr-screen.png"));
    }

    /** Taps read (optionally on a region) and waits until the read has ended. */
    void read(int[] region) throws InterruptedException {
        // Toasts are cleared so that expect() sees only toasts shown by this read.
        ShadowToast.reset();
        svc.startReading(false, region, null);
        // The bubble must be hidden as soon as the read starts and visible again once it ends.
        assertEquals(View.INVISIBLE, svc.bubble.bubble.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Polls for up to 30 seconds of wall time, sleeping 20 ms per pass and draining the main
        // looper each time, because the read finishes off the main thread and posts back.
        for (long end = System.currentTimeMillis() + 30000; svc.busy && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(svc.busy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, svc.bubble.bubble.getVisibility());
    }

    String queued() {
        StringBuilder sb = new StringBuilder();
        // Each queued download's source, one per line in queue order, so the tests can check both
        // content and order.
        for (PendingDownload d : svc.speaker.queue) sb.append(d.source).append('\n');
        return sb.toString();
    }

    @Test
    public void shortTreeTextIsReadByOcr() throws Exception {
        screen = screen();
        read(null);
        String text = queued();
        // Words from every line of the screen are queued, top to bottom: "Xin" before "Hello",
        // which comes before "more".
        assertTrue(text, text.contains("Nam") && text.contains("world") && text.contains("more line"));
        assertTrue(text, text.indexOf("Xin") < text.indexOf("Hello") && text.indexOf("Hello") < text.indexOf("more"));
        // Over 60 characters of OCR text counts as a screen that needed OCR.
        LearnedStats learned = LearnedStats.parse("?", svc.getSharedPreferences("pne_voice_learn", 0).getString("?", null));
        // This screen counts as one OCR read and no tree reads in the stats learned under "?".
        assertEquals(1, learned.ocrReads);
        assertEquals(0, learned.treeReads);
    }

    @Test
    public void regionReadCropsTheScreenshot() throws Exception {
        screen = screen();
        // Only text inside the region is queued; words that lie elsewhere on the full screen are
        // absent.
        read(new int[]{0, 150, 320, 240});
        String text = queued();
        assertTrue(text, text.contains("world") && text.contains("screen"));
        assertFalse(text, text.contains("Nam") || text.contains("lines"));
    }

    void expect(String message) throws InterruptedException {
        read(null);
        assertTrue(message, ShadowToast.showedToast(message));
    }

    @Test
    public void screenshotAndRecognitionFailuresAreSpoken() throws Exception {
        // Each screenshot error code yields its own toast. With no error but a null bitmap, the
        // capture fails. A blank 31x200 bitmap gets through capture but yields the recognition
        // failure.
        shadowOf(svc).setTakeScreenshotErrorCode(3);
        expect("Chụp màn hình quá nhanh, thử lại sau 1 giây");
        shadowOf(svc).setTakeScreenshotErrorCode(1);
        expect("Màn hình này không cho phép chụp (bảo mật)");
        shadowOf(svc).unsetTakeScreenshotErrorCode();
        screen = null;
        expect("Không chụp được màn hình");
        screen = Bitmap.createBitmap(31, 200, Bitmap.Config.ARGB_8888);
        expect(FAILED);
        ((zzn) svc.recognizerHolder.recognizer).close();
        // After the cached recognizer is closed, even the readable screen ends in the recognition
        // failure.
        screen = screen();
        expect(FAILED);
    }

    @Test
    public void detectorIsReusedThenClosedAndBitmapsRecycled() throws Exception {
        screen = screen();
        int before = recycled;
        // The first read adds two recycle calls, one for the wrapper copy and one for the full
        // shot that is also the OCR input.
        read(null);
        Object detector = svc.recognizerHolder.recognizer;
        // The wrapper and the full shot (also the OCR input, recycled once).
        assertEquals(before + 2, recycled);
        // A region read keeps the same recognizer object and adds three recycles: the wrapper, the
        // crop and the full shot, for five in total.
        read(new int[]{0, 80, 320, 140});
        assertSame(detector, svc.recognizerHolder.recognizer);
        // The wrapper, the crop and the full shot.
        assertEquals(before + 5, recycled);
        // Destroying the service must set the boolean read here on the same recognizer object that
        // both reads used.
        controller.destroy();
        assertTrue(((zzn) detector).a.get());
    }

    @Test
    public void inputImageEventIsLoggedAtMostEvery30s() throws Exception {
        R4.a = null; // a fresh process
        // A blank 64x64 screen is enough to produce the logged input-image event.
        screen = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        read(null);
        O4 log = (O4) R4.a.b(new MlKitLoggingOptions());
        assertEquals(1, log.sent.size());
        // A second read right away adds no event. After 31 seconds of looper time, a third read
        // adds one, for two in total.
        read(null);
        assertEquals(1, log.sent.size());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        read(null);
        assertEquals(2, log.sent.size());
    }

    @Test
    public void blocksAreMovedToScreenAndSortedIntoRows() {
        List<List> got = new ArrayList<>();
        // The job's result list arrives through got::add, so got.get(0) holds the sentences that
        // the callback produced.
        SpeechJob job = new SpeechJob(svc, new int[]{320, 470}, null, null,
            new LearnedStats("?", new JSONObject(), new JSONArray(), 0, 0, 0), false, 0, got::add, null);
        // Hello (top 10) and world (top 8) fall in the same row and are ordered by left edge, 10
        // before 150; second row (top 60) comes next. The block with no box is dropped, and each
        // text gets a closing period.
        new OcrResultCallback(job, 5, 200).h(new I0.d_2(Arrays.asList(
            new E0.f_2("second row", new Rect(10, 60, 200, 90)),
            new E0.f_2("world", new Rect(150, 8, 250, 40)),
            new E0.f_2("no box", null),
            new E0.f_2("Hello", new Rect(10, 10, 100, 40)))));
        assertEquals(Arrays.asList("Hello.", "world.", "second row."), got.get(0));
    }
}
