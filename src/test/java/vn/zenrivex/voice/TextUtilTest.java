/*
 * Plain JUnit tests pin down how screen text segments are filtered before reading. seg() builds
 * segments spanning x 0 to 500, and opts() sets a 1000-pixel screen so the header and footer bands
 * apply. Each test hands segments and options to TextUtil.filterSegments and checks the sentences
 * returned, each ending with a period.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The filtering rules a screen read rests on (screen height 1000: header < 120, footer > 900). */
public class TextUtilTest {
    static TextSegment seg(String text, int top, int bottom, boolean clickable, boolean editable, boolean heading) {
        // Arguments run text, left, top, right and bottom, then the clickable, editable and
        // heading flags.
        return new TextSegment(text, 0, top, 500, bottom, clickable, editable, heading);
    }

    static SplitOptions opts() {
        SplitOptions o = new SplitOptions();
        o.screenHeight = 1000;
        return o;
    }

    @Test
    public void headerFooterBandsAndInputsAreDroppedFromWholeScreenReads() {
        List<TextSegment> screen = List.of(
                seg("10:45", 0, 40, false, false, false),
                seg("Tin tức", 50, 100, false, false, true),
                seg("Tiêu đề bài", 300, 340, false, false, true),
                seg("Nhập bình luận", 400, 440, false, true, false),
                seg("Trang chủ", 950, 990, true, false, false),
                seg("Mục lục", 950, 990, false, false, true));
        // With defaults, the top-band heading, the editable field and the footer heading are
        // dropped, while the clickable footer item stays; with mainOnly off those return, and the
        // clock string is dropped in both cases.
        assertEquals(List.of("Tiêu đề bài.", "Trang chủ."), TextUtil.filterSegments(screen, opts()));
        SplitOptions all = opts();
        all.mainOnly = false;
        assertEquals(List.of("Tin tức.", "Tiêu đề bài.", "Nhập bình luận.", "Trang chủ.", "Mục lục."),
                TextUtil.filterSegments(screen, all));
    }

    @Test
    public void duplicatesAndFragmentsAreReadOnce() {
        List<TextSegment> screen = List.of(
                seg("Giá xăng giảm", 200, 240, false, false, false),
                seg("Giá xăng giảm mạnh từ chiều nay!", 250, 290, false, false, false),
                seg("giá xăng   giảm", 300, 340, false, false, false),
                seg("Giá xăng giảm mạnh từ chiều nay! Xem chi tiết", 350, 390, false, false, false),
                seg("•••", 400, 440, false, false, false));
        // Text contained in a longer segment is dropped, matching ignores case and repeated
        // spaces, and a run of bullet dots is dropped, leaving only the longest version.
        assertEquals(List.of("Giá xăng giảm mạnh từ chiều nay! Xem chi tiết."),
                TextUtil.filterSegments(screen, opts()));
    }

    @Test
    public void regionKeepsCentredOrMostlyOverlappingText() {
        SplitOptions o = opts();
        // The region spans y 100 to 300: Cuối vùng (260 to 320) centres at 290 inside, while 280
        // to 400 centres at 340 with only 20 of 120 pixels inside, so it is dropped.
        o.bounds = new int[]{0, 100, 500, 300};
        List<TextSegment> screen = List.of(
                seg("A", 150, 190, false, false, false),
                seg("Cuối vùng", 260, 320, false, false, false),
                seg("Phần lớn ngoài vùng", 280, 400, false, false, false),
                seg("Ngoài vùng", 600, 640, false, false, false));
        assertEquals(List.of("A.", "Cuối vùng."), TextUtil.filterSegments(screen, o));
    }

    @Test
    public void focusPointStartsAtSmallestHitOrNextLine() {
        List<TextSegment> screen = List.of(
                seg("Đoạn một", 200, 240, false, false, false),
                new TextSegment("Khung lớn chứa hai", 0, 240, 500, 400, false, false, false),
                new TextSegment("Đoạn hai", 0, 250, 500, 290, false, false, false),
                seg("Đoạn ba", 300, 340, false, false, false));
        SplitOptions o = opts();
        // Point (10, 260) hits both the frame (240 to 400) and Đoạn hai (250 to 290); the smaller
        // hit starts the read. Point (600, 295) lies right of every segment, so reading starts at
        // the next line below, Đoạn ba at 300.
        o.focusPoint = new int[]{10, 260};
        assertEquals(List.of("Đoạn hai.", "Đoạn ba."), TextUtil.filterSegments(screen, o));
        o.focusPoint = new int[]{600, 295};
        assertEquals(List.of("Đoạn ba."), TextUtil.filterSegments(screen, o));
    }

    @Test
    public void learnedKeysSeenOnThreeScreensAreSkipped() {
        // Only keys counted 3 or more times are skipped, so the count of 2 is not. The segment at
        // top 500 gets band 1 and is read, while the one at top 0 is dropped; text that is not
        // JSON gives an empty skip set.
        LearnedStats learned = LearnedStats.parse("com.news", "{\"c\":{\"0|trang chủ\":3,\"1|tin mới\":2}}");
        assertEquals(new HashSet<>(List.of("0|trang chủ")), learned.skipKeys());
        SplitOptions o = opts();
        o.skipKeys = learned.skipKeys();
        List<TextSegment> screen = List.of(seg("Trang chủ", 0, 100, true, false, false),
                seg("Trang chủ", 500, 540, true, false, false));
        assertEquals(List.of("Trang chủ."), TextUtil.filterSegments(screen, o));
        assertEquals("1|trang chủ", TextUtil.segmentKey(screen.get(1), 1000));
        assertTrue(LearnedStats.parse("com.news", "không phải JSON").skipKeys().isEmpty());
    }
}
