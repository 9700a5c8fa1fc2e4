package vn.zenrivex.voice;

import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

// Nhận kết quả OCR rồi đưa vào trình đọc của PneReaderService. {@code kind}:
//  0 — chỉ dọn ảnh khi nhận dạng xong ({@code target}: ảnh đưa vào OCR, {@code arg}: ảnh chụp gốc)
//  1 — đọc một lần ({@code arg}: vùng đã chọn, có thể null)
//  còn lại — đọc liên tục; không thấy chữ thì cuộn tiếp (tối đa 40 lần)
public final class ScreenshotOcrCallback implements r0.b, TextCallback {
    // 2 = đọc liên tục sau khi cuộn: {@code target} là PneReaderService, {@code arg} là node đang cuộn.
    public final int kind;
    public final Object target, arg;

    public ScreenshotOcrCallback(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override public void onTextsReady(List texts) {
        switch (kind) {
            // Empty results reset the bubble, and the message depends on whether a region was
            // selected.
            case 1: {
                PneReaderService svc = (PneReaderService) target;
                int[] rect = (int[]) arg;
                if (texts.isEmpty()) {
                    svc.bubble.setReadState(SpeechPlayer.IDLE, 0f);
                    svc.showToast(rect != null ? "Không tìm thấy chữ trong vùng đã chọn" : "Không tìm thấy chữ nào trên màn hình này");
                } else {
                    svc.collectSkipWords(texts);
                    svc.speaker.play(texts, svc.continuous);
                }
                return;
            }
            default: {
                PneReaderService svc = (PneReaderService) target;
                String hash = TextUtil.hashText(texts);
                // Only a non-empty result that differs from the last read text counts as new
                // content.
                if (!texts.isEmpty() && !hash.equals(svc.lastTextHash)) {
                    svc.collectSkipWords(texts);
                    svc.speaker.updateQueue(texts);
                } else if (!texts.isEmpty() || svc.scrollCount >= 40
                        || !((AccessibilityNodeInfo) arg).performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                    // Reached when the text repeats, 40 scrolls are used up, or the scroll fails.
                    // The scroll runs inside the condition, and only after the first two checks
                    // fail, so reordering them would scroll needlessly.
                    svc.speaker.finishContinuous();
                } else {
                    // Otherwise another attempt is scheduled 700 ms after the scroll.
                    svc.scrollCount++;
                    svc.handler.postDelayed(new ServiceActionTask(svc, 7), 700);
                }
                return;
            }
        }
    }

    /**
     * For kind 0, target is the OCR input and arg the full screenshot. When no crop was made they
     * are the same object, so it is recycled once.
     */
    @Override public void c(r0.j_2 failure) {
        Bitmap input = (Bitmap) target, output = (Bitmap) arg;
        if (input != output) input.recycle();
        output.recycle();
    }
}
