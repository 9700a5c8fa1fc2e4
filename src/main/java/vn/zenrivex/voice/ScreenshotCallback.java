/*
 * Turns an accessibility screenshot into ML Kit text recognition and hands every outcome to one
 * SpeechJob. A failed capture, a null wrap, a failed copy, or a clip rectangle that misses the
 * screen each ends with a single speakText call. Otherwise the image is copied to a software
 * bitmap, cropped, and run through a detector kept in the shared RecognizerHolder. An
 * image-construction event is logged first, at most once per 30 seconds. Three listeners on the
 * resulting task then place boxes in screen coordinates, speak a failure message, and recycle the
 * bitmaps.
 */
package vn.zenrivex.voice;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.SystemClock;

import com.google.mlkit.vision.text.internal.zzn;

import app.compat.MlKitLoggingOptions;
import app.compat.O4;
import app.compat.R4;
import app.compat.a3;
import app.compat.f3;
import app.compat.g3;
import app.compat.l3;

import app.transport.RuntimeHelper;

import ocr.RecognizerHolder;

import e.X0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import n0.T7;
import n0.V7;

// Nhận ảnh chụp màn hình của dịch vụ trợ năng: bọc HardwareBuffer thành Bitmap, chép sang ARGB_8888,
// cắt theo vùng chọn rồi đưa ML Kit nhận dạng. Toạ độ kết quả được cộng thêm (left, top) của vùng cắt
// để quy về hệ toạ độ toàn màn hình.
public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
    /**
     * holder.recognizer keeps the text detector between screenshots.
     */
    public final RecognizerHolder holder;
    /**
     * Gets every result of this capture: a message with an empty list on failure, null with an
     * empty list when the clip misses the screen, or the ordered segments through
     * OcrResultCallback.
     */
    public final SpeechJob resultListener;
    /**
     * May be null, in which case the whole screen is read.
     */
    public final Rect clipRect;

    public ScreenshotCallback(RecognizerHolder holder, SpeechJob resultListener, Rect clipRect) {
        this.holder = holder;
        this.resultListener = resultListener;
        this.clipRect = clipRect;
    }

    @Override public final void onFailure(int errorCode) {
        // Only a too-short interval gets the retry message; every other code reports a protected
        // screen.
        String msg = errorCode == AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT
            ? "Chụp màn hình quá nhanh, thử lại sau 1 giây"
            : "Màn hình này không cho phép chụp (bảo mật)";
        resultListener.speakText(msg, Collections.emptyList());
    }

    @Override public final void onSuccess(AccessibilityService.ScreenshotResult screenshot) {
        Bitmap fullShot;
        // HardwareBuffer luôn được đóng sau khi bọc xong.
        try (HardwareBuffer buffer = screenshot.getHardwareBuffer()) {
            Bitmap wrapped = Bitmap.wrapHardwareBuffer(buffer, screenshot.getColorSpace());
            if (wrapped == null) {
                resultListener.speakText("Không chụp được màn hình", Collections.emptyList());
                return;
            }
            // The copy's pixels no longer depend on the buffer, which try-with-resources closes
            // when the block ends; the wrapped bitmap is recycled at once and only the copy is
            // used below.
            fullShot = wrapped.copy(Bitmap.Config.ARGB_8888, false);
            wrapped.recycle();
        } catch (Exception e) {
            resultListener.speakText("Không chụp được màn hình", Collections.emptyList());
            return;
        }

        int w = fullShot.getWidth(), h = fullShot.getHeight();
        Rect crop = new Rect(0, 0, w, h);
        // intersect shrinks crop to the overlap in place, or returns false when there is none. For
        // a 1080x2400 shot and clip (100, 200, 500, 2600), crop becomes (100, 200, 500, 2400).
        if (clipRect != null && !crop.intersect(clipRect)) {
            resultListener.speakText(null, Collections.emptyList());
            return;
        }
        // Không cần cắt thì dùng lại chính ảnh gốc.
        int cropLeft = crop.left, cropTop = crop.top;
        // When cropped is fullShot, the kind 0 ScreenshotOcrCallback compares the two before
        // recycling, so the shared bitmap is recycled only once.
        Bitmap cropped = (crop.width() == fullShot.getWidth() && crop.height() == fullShot.getHeight())
            ? fullShot
            : Bitmap.createBitmap(fullShot, crop.left, crop.top, crop.width(), crop.height());

        // Tạo bộ nhận dạng ở lần dùng đầu tiên.
        if (holder.recognizer == null) {
            // Built once and then reused through holder.recognizer.
            L0.a_2 opts = L0.a_2.c;
            K0.g_2 component = (K0.g_2) E0.h_2.c().a(K0.g_2.class);
            K0.a_2 factory = (K0.a_2) component.a.b(opts);
            Executor executor = (Executor) component.b.a.b();
            T7 logger = V7.a(opts.b());
            holder.recognizer = new zzn(factory, executor, logger, opts);
        }
        zzn detector = (zzn) holder.recognizer;

        // Đo thời gian dựng ảnh đầu vào để ghi nhật ký.
        long start = SystemClock.elapsedRealtime();
        G0.a_2 image = new G0.a_2(cropped);
        int height = cropped.getHeight();
        int width = cropped.getWidth();
        int byteSize = cropped.getAllocationByteCount();
        O4 analytics;
        // R4.a is created once under the R4.class lock; the inner synchronized on the same class
        // is reentrant, so the nested lock does not block.
        synchronized (R4.class) {
            byte setFlags = (byte) ((byte) 1 | 2);
            if (setFlags != 3) {
                StringBuilder missing = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    missing.append(" enableFirelog");
                }
                if ((setFlags & 2) == 0) {
                    missing.append(" firelogEventType");
                }
                throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
            }
            MlKitLoggingOptions loggingOptions = new MlKitLoggingOptions();
            synchronized (R4.class) {
                if (R4.a == null) {
                    R4.a = new l0.t_2(1);
                }
                analytics = (O4) R4.a.b(loggingOptions);
            }
        }
        long elapsed = SystemClock.elapsedRealtime() - start;
        l3 eventType = l3.INPUT_IMAGE_CONSTRUCTION;
        long now = SystemClock.elapsedRealtime();
        HashMap lastLogged = analytics.i;
        // Mỗi loại sự kiện chỉ ghi tối đa 30 giây một lần.
        if (lastLogged.get(eventType) == null || now - (Long) lastLogged.get(eventType) > TimeUnit.SECONDS.toMillis(30L)) {
            // The send time is stamped before the event is built, so a log at 10000 ms blocks one
            // at 35000 ms, while one at 40001 ms passes.
            lastLogged.put(eventType, now);
            X0_2 details = new X0_2();
            details.c = a3.BITMAP;
            details.b = f3.BITMAP;
            details.d = byteSize & 0x7fffffff;
            details.f = height & 0x7fffffff;
            details.e = 0x7fffffff & width;
            details.a = 0x7fffffffffffffffL & elapsed;
            details.g = 0;
            g3 imageInfo = new g3(details);
            RuntimeHelper wrapper = new RuntimeHelper(9);
            wrapper.primary = imageInfo;
            A.a_2 event = new A.a_2(wrapper);
            r0.j_2 labelTask = analytics.e;
            String label = labelTask.c() ? (String) labelTask.a() : Z.f_2.c.a(analytics.g);
            E0.o.INSTANCE.execute(new O.a_2(analytics, event, label));
        }

        r0.j_2 task;
        // A task is produced in every branch: an already-failed one when detector.a is set or when
        // image.b or image.c is below 32, otherwise one from detector.b_2, so the listeners below
        // always have a task.
        synchronized (detector) {
            if (detector.a.get()) {
                A0.a_2 closed = new A0.a_2("This detector is already closed!", 14);
                task = new r0.j_2();
                task.d(closed);
            } else if (image.b >= 32 && image.c >= 32) {
                task = detector.b_2.a(detector.d, new H0.c_2(detector, image), (A.b) detector.c.b);
            } else {
                A0.a_2 tooSmall = new A0.a_2("InputImage width and height should be at least 32!", 3);
                task = new r0.j_2();
                task.d(tooSmall);
            }
        }

        K.i_2 mainExecutor = r0.f_2.a;
        // Crop offsets move boxes back to screen coordinates: with crop left 100 and top 200, a
        // box at (10, 5) is spoken at (110, 205).
        r0.g_2 offsetNode = new r0.g_2(mainExecutor, new OcrResultCallback(resultListener, cropLeft, cropTop));
        task.b.a(offsetNode);
        task.i();

        // Its failure path casts the owner to SpeechJob, which is why resultListener is passed
        // here.
        r0.g_2 readerNode = new r0.g_2(mainExecutor, new ReaderResultCallback(resultListener));
        task.b.a(readerNode);
        task.i();

        // Gets cropped as the OCR input and fullShot as the original, and recycles both when the
        // task completes.
        r0.g_2 recycleNode = new r0.g_2(mainExecutor, new ScreenshotOcrCallback(0, cropped, fullShot));
        task.b.a(recycleNode);
        task.i();
    }
}
