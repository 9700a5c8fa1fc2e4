/*
 * Tests whole-page reading in PneReaderService with simulated screens. A scrollable root holding
 * another app's text nodes is set as the active window, a ServiceActionTask starts or stops the
 * read, and the speaker's TTS shadow, queue and state are checked. Browser pages can also come
 * from a local HTTP server, and the rules for page text and URLs are checked directly.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.zenrivex.voice.SpeechPlayerTest.waitFor;

import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityNodeInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.VoiceServerStub;

@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {
    PneReaderService service;
    AccessibilityNodeInfo root;

    @Before
    public void setUp() {
        // Stopped first, so a server left running by another test does not answer this one.
        VoiceServerStub.stop();
        service = Robolectric.buildService(PneReaderService.class).create().get();
        service.onServiceConnected();
    }

    @After
    public void tearDown() {
        service.speaker.stop();
        VoiceServerStub.stop();
    }

    /** The active window of another app: a scrollable root holding the given nodes. */
    void screen(String pkg, AccessibilityNodeInfo... children) {
        root = node(pkg, null, 0);
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        root.setScrollable(true);
        root.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        for (AccessibilityNodeInfo c : children) shadowOf(root).addChild(c);
        shadowOf(service).setRootInActiveWindow(root);
    }

    /**
     * Every node is visible, spans the full 320 px width and is 40 px tall starting at top.
     */
    static AccessibilityNodeInfo node(String pkg, String text, int top) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName(pkg);
        n.setText(text);
        n.setVisibleToUser(true);
        n.setBoundsInScreen(new Rect(0, top, 320, top + 40));
        return n;
    }

    static String page(int i) {
        return "Trang " + i + " kể tiếp câu chuyện dài về dòng sông quê và những người lái đò.";
    }

    @Test
    public void wholeArticleScrollsAndAppendsUntilScrollIsRefused() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        AccessibilityNodeInfo text = node("com.example.news", page(1), 200);
        screen("com.example.news", text);
        int[] pages = {1};
        // pages[0] is the page on screen. At 1 or 2 a scroll is taken and shows the next page, at
        // 3 it is refused, and at 0 it is taken without changing the text.
        shadowOf(root).setOnPerformActionListener((action, args) -> {
            if (pages[0] == 3) return false;
            if (pages[0] > 0) text.setText(page(++pages[0]));
            return true;
        });
        new ServiceActionTask(service, 5).run();
        SpeechPlayer speaker = service.speaker;
        waitFor(() -> speaker.tts != null, 0);
        // The TTS shadow does not call the init listener itself, so success is reported by hand.
        shadowOf(speaker.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> speaker.state == 0, 100);
        assertEquals(Arrays.asList(page(1), page(2), page(3)), shadowOf(speaker.tts).getSpokenTextList());
        // Pages 1 to 3 are spoken after two taken scrolls; the third scroll is refused but still
        // counted among the performed actions, giving 3.
        assertEquals(2, service.scrollCount);
        assertEquals(3, shadowOf(root).getPerformedActions().size());

        pages[0] = 1;
        text.setText(page(1));
        new ServiceActionTask(service, 5).run();
        waitFor(() -> shadowOf(speaker.tts).getSpokenTextList().size() == 4, 0);
        // Kind 3 runs once the new read has spoken its first page. One more scroll is taken, but
        // nothing after it is spoken, and the state returns to 0.
        new ServiceActionTask(service, 3).run();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, speaker.state);
        assertEquals(4, shadowOf(root).getPerformedActions().size());
        assertEquals(4, shadowOf(speaker.tts).getSpokenTextList().size());

        pages[0] = 0; // the scroll is taken but the text repeats
        text.setText(page(1));
        new ServiceActionTask(service, 5).run();
        waitFor(() -> speaker.state == 0, 100);
        // The repeated text is not spoken again: only the new read's page 1 is added, for 5 in
        // all.
        assertEquals(5, shadowOf(speaker.tts).getSpokenTextList().size());
        assertEquals(2, service.scrollCount);
    }

    @Test
    public void browserPageTextComesFromServer() throws Exception {
        String[] lines = {page(1), page(2), page(3)};
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] b = ("<html><body><p>" + String.join("</p><p>", lines) + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        site.start();
        try {
            VoiceServerStub.start();
            // Every media item reports a length of 1000 ms, so the player can prepare whatever
            // audio it is given.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
            AccessibilityNodeInfo bar = node("com.android.chrome", url, 0);
            bar.setViewIdResourceName("com.android.chrome:id/url_bar");
            // The screen shows only page 2, while the URL bar node, found by its view id, holds
            // the server's address.
            screen("com.android.chrome", bar, node("com.android.chrome", page(2), 200));
            SpeechPlayerTest.cache(service, String.join(" ", lines));
            new ServiceActionTask(service, 5).run();
            waitFor(() -> service.speaker.state == 2, 0);
            assertEquals(String.join(" ", lines), service.speaker.queue.get(0).source);
            assertEquals("Đọc cả trang: " + url.substring(7), ShadowToast.getTextOfLatestToast());
            assertFalse(service.continuous);
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void pageTextIsReadOnlyWhenLongEnoughAndCoveringThirtyFivePercentOfTheScreen() {
        screen("com.android.chrome", node("com.android.chrome", page(1), 200));
        // Page text that shares too little with the screen is passed over, so the screen's page 1
        // is queued.
        new UpdateTask(service, page(2).repeat(2), null, null, "https://a.example/x").run();
        assertEquals(page(1), service.speaker.queue.get(0).source);

        StringBuilder words = new StringBuilder();
        for (int i = 0; i <= 20; i++) words.append("w").append(i).append(' ');
        List<String> onScreen = Collections.singletonList(words.toString().trim() + ".");
        // The screen's 21 words make 20 word pairs, and this page shares w0 w1 through w6 w7,
        // which is 7 of 20 or 35%, so the page text is read. With w7 replaced, only 6 pairs match
        // (30%) and the screen text wins.
        String page = "w0 w1 w2 w3 w4 w5 w6 w7 nữa và nữa";
        new PageTextCallback(service, page, "https://a.example/x").onTextsReady(onScreen);
        assertEquals(page, service.speaker.queue.get(0).source);
        new PageTextCallback(service, page.replace("w7", "z"), "https://a.example/x").onTextsReady(onScreen);
        assertEquals(onScreen.get(0), service.speaker.queue.get(0).source);
        // A two-word screen text is too short to compare, so the page text is read although
        // nothing matches.
        new PageTextCallback(service, "khác hẳn", "https://a.example/x").onTextsReady(Collections.singletonList("Ít chữ."));
        assertEquals("khác hẳn", service.speaker.queue.get(0).source);
    }

    @Test
    public void browserTextRules() {
        // Blank text, words with spaces, a single word without a dot and a plain number are not
        // URLs.
        assertNull(BrowserTextUtil.parseUrl(null));
        assertNull(BrowserTextUtil.parseUrl("  "));
        assertNull(BrowserTextUtil.parseUrl("thời tiết hôm nay"));
        assertNull(BrowserTextUtil.parseUrl("weather"));
        assertNull(BrowserTextUtil.parseUrl("1.5"));
        assertEquals("https://10.0.0.2:8080/", BrowserTextUtil.parseUrl("10.0.0.2:8080/"));
        assertEquals("https://vnexpress.net/tin-moi", BrowserTextUtil.parseUrl(" vnexpress.net/tin-moi "));
        assertEquals("http://a.example/x?y=1", BrowserTextUtil.parseUrl("http://a.example/x?y=1"));
        // Pairs are lower-cased and stripped of punctuation, and a single word gives no pair.
        assertEquals(new HashSet<>(Arrays.asList("một hai", "hai ba")), BrowserTextUtil.wordPairs("Một hai, BA"));
        assertTrue(BrowserTextUtil.wordPairs("một").isEmpty());
    }
}
