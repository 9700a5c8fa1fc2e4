package vn.zenrivex.voice;

import java.util.Collections;
import java.util.List;

// Với danh sách chữ, {@code owner} là PneReaderService; khi nhận dạng thất bại, {@code owner} là SpeechJob
// nhận thông báo lỗi.
public final class ReaderResultCallback implements r0.c_2, TextCallback {
    public final Object owner;

    public ReaderResultCallback(Object owner) { this.owner = owner; }

    /**
     * owner must be a PneReaderService here. An empty list ends continuous reading instead of
     * updating the queue.
     */
    @Override public void onTextsReady(List texts) {
        PneReaderService svc = (PneReaderService) owner;
        if (texts.isEmpty()) {
            svc.speaker.finishContinuous();
        } else {
            svc.collectSkipWords(texts);
            svc.speaker.updateQueue(texts);
        }
    }

    /**
     * owner must be a SpeechJob here. The failure is spoken with an empty segment list.
     */
    @Override public void d(Exception e) {
        List<TextSegment> empty = Collections.emptyList();
        ((SpeechJob) owner).speakText("Nhận dạng chữ không thành công", empty);
    }
}
