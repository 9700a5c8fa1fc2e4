/*
 * Decides whether to read a web page's full text or the on-screen segments, by comparing the
 * word-pair sets from both. A page read splits the text into trimmed, non-empty lines, shows a
 * toast naming the site, and hands the lines to the service's speaker with continuous reading
 * turned off.
 */
package vn.zenrivex.voice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Page-level callback: reads the whole page text unless it clearly doesn't match what is on screen. */
public final class PageTextCallback implements TextCallback {
    public final Object service, text, url;

    public PageTextCallback(Object service, Object text, Object url) {
        this.service = service;
        this.text = text;
        this.url = url;
    }

    @Override
    public void onTextsReady(List texts) {
        PneReaderService svc = (PneReaderService) service;
        StringBuilder screenJoined = new StringBuilder();
        for (Object t : texts) screenJoined.append((String) t).append(' ');
        // Word pairs are counted on all screen segments joined with spaces.
        HashSet screenWords = BrowserTextUtil.wordPairs(screenJoined.toString());
        String pageText = (String) text;
        // Fewer than 12 screen pairs is too little to compare, so the page text is read without a
        // check.
        if (screenWords.size() >= 12) {
            HashSet pageWords = BrowserTextUtil.wordPairs(pageText);
            int common = 0;
            for (Object word : screenWords) if (pageWords.contains(word)) common++;
            // At least 35 percent of screen pairs must occur in the page; for 20 screen pairs, 20
            // × 0.35 = 7 shared pairs are needed.
            if (!(common >= screenWords.size() * 0.35)) {
                // Page text doesn't cover the screen: read the on-screen segments instead.
                if (texts.isEmpty()) {
                    svc.bubble.setReadState(SpeechPlayer.IDLE, 0.0F);
                    svc.showToast("Không tìm thấy chữ nào trên màn hình này");
                    return;
                }
                svc.collectSkipWords(texts);
                // Unlike the page read, this keeps the service's current continuous setting.
                svc.speaker.play(texts, svc.continuous);
                return;
            }
        }
        svc.continuous = false;
        List reader = new ArrayList();
        if (pageText != null) {
            // Carriage returns become line breaks, so a CRLF pair yields an empty line that the
            // isEmpty check drops.
            for (String rawLine : pageText.replace('\r', '\n').split("\n")) {
                String line = rawLine.replaceAll("\\s+", " ").trim();
                if (!line.isEmpty()) reader.add(line);
            }
        }
        String site = ((String) url).replaceFirst("^https?://(www\\.)?", "");
        // An 80-character site becomes its first 59 characters plus an ellipsis, 60 in all.
        if (site.length() > 60) site = site.substring(0, 59) + "\u2026";
        svc.showToast("\u0110\u1ecdc c\u1ea3 trang: " + site);
        svc.collectSkipWords(reader);
        svc.speaker.play(reader, false);
    }
}
