package vn.zenrivex.voice;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sorting.SegmentComparator;

// Nhận kết quả OCR của một ảnh và dựng danh sách TextSegment có toạ độ. {@code offsetX}/{@code offsetY}
// là độ dời của vùng cắt để toạ độ quy về hệ màn hình.
public final class OcrResultCallback implements r0.d_2 {
    public final SpeechJob callback;
    public final int offsetX, offsetY;

    public OcrResultCallback(SpeechJob callback, int offsetX, int offsetY) {
        this.callback = callback;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Blocks without bounds are dropped. Null text becomes empty, and newlines become spaces so
     * each block reads as one line.
     */
    @Override public final void h(Object visionText) {
        I0.d_2 text = (I0.d_2) visionText;
        List<TextSegment> items = new ArrayList<>();
        for (E0.f_2 block : Collections.unmodifiableList(text.a)) {
            Rect bounds = block.b;
            if (bounds == null) continue;
            String raw = block.a;
            if (raw == null) raw = "";
            String flat = raw.replace('\n', ' ');
            // Shifts crop coordinates to screen coordinates: a block at left 10 in a crop starting
            // at x 200 lands at 210.
            items.add(new TextSegment(flat, bounds.left + offsetX, bounds.top + offsetY,
                bounds.right + offsetX, bounds.bottom + offsetY, false, false, false));
        }
        // Sắp theo vị trí, rồi gom các đoạn cùng hàng (lệch top ≤ max(8, nửa chiều cao)) và sắp lại trong từng hàng.
        Collections.sort(items, new SegmentComparator(1));
        List<TextSegment> sorted = new ArrayList<>(items.size());
        int i = 0;
        int n = items.size();
        while (i < n) {
            TextSegment current = items.get(i);
            int currentTop = current.top;
            // A segment 40 px tall allows a 20 px gap, while one 10 px tall gets the minimum of 8.
            // A negative height counts as 0.
            int maxGap = Math.max(8, Math.max(0, current.bottom - currentTop) / 2);
            // Rows are measured against the row's first segment, not the previous one. The scan
            // stops at the first segment past the gap, so it relies on the first sort ordering by
            // top.
            int j = i + 1;
            while (j < n && items.get(j).top - currentTop <= maxGap) j++;
            List<TextSegment> lineSegments = new ArrayList<>(items.subList(i, j));
            Collections.sort(lineSegments, new SegmentComparator(2));
            sorted.addAll(lineSegments);
            i = j;
        }
        // The list is refilled in row order before it is handed on, with no message text.
        items.clear();
        items.addAll(sorted);
        callback.speakText(null, items);
    }
}
