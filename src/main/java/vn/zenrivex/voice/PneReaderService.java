/*
 * Runs an accessibility service that reads the current screen aloud for a floating bubble. A read
 * starts in startReading, which resets per-session state and then either hands a detected page
 * address to a background SourceRunnable or calls safeRead, which wraps readWindow so that a
 * callback still arrives when readWindow throws. readWindow gathers speakable text from the active
 * window's node tree, filters it, and updates per-app learned statistics kept in shared
 * preferences. When the tree gave too little text, it posts a delayed OCR task instead. The busy
 * flag keeps reads from overlapping, the static instance lets static helpers reach the running
 * service, and release tears down speech, bubble and recognizer.
 */
package vn.zenrivex.voice;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.google.mlkit.vision.text.internal.zzn;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.compat.AccessibilityNodeUtils;
import ocr.RecognizerHolder;
import app.transport.RuntimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PneReaderService extends AccessibilityService {
    /**
     * Set when the system connects the service and cleared by release, so static helpers see null
     * whenever no connected instance is published.
     */
    public static PneReaderService instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FloatingBubbleManager bubble;
    public SpeechPlayer speaker;
    public RecognizerHolder recognizerHolder;
    /**
     * Set while a read or source lookup is in progress, and startReading returns at once while it
     * is set; the OCR branch of readWindow returns with it still set.
     */
    public boolean busy;
    /**
     * Checked by scrollForward before each automatic scroll; set by startReading and cleared by
     * closeBubble.
     */
    public boolean continuous;
    public float progress;
    /**
     * True only when the service runs, its bubble manager exists and that manager currently holds
     * a bubble view.
     */
    public static boolean isBubbleReady() {
        return instance != null && instance.bubble != null && instance.bubble.bubble != null;
    }
    public static boolean isServiceEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names; an entry that fails
        // to unflatten simply does not match.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) return false;
        ComponentName component = new ComponentName(context, PneReaderService.class);
        for (String entry : enabled.split(":")) {
            if (component.equals(ComponentName.unflattenFromString(entry))) return true;
        }
        return false;
    }
    public static void setBubbleEnabled(Context context, boolean enabled) {
        // The flag is stored before the instance check, so the choice is kept even when no service
        // is running to act on it now.
        VoicePrefs.putFlag(context, "bubble", enabled);
        PneReaderService service = instance;
        if (service == null) return;
        if (enabled) {
            service.bubble.showBubble();
        } else {
            service.closeBubble(false);
        }
    }
    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        bubble = new FloatingBubbleManager(this, this);
        speaker = new SpeechPlayer(this, this);
        recognizerHolder = new RecognizerHolder(27, false);
        // The bubble is shown unless the user turned it off; with no stored value it defaults to
        // shown.
        if (getApplicationContext().getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("bubble", true)) bubble.showBubble();
        // The reader tile is notified here, and again after release and closeBubble, so it can
        // follow the service state.
        ReaderTileService.requestListening(this);
    }
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {}
    @Override
    public final void onInterrupt() {
        // An interrupt only stops speech; continuous mode and bubble state are left as they are.
        if (speaker != null) speaker.stop();
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bubble != null) {
            // After a configuration change the menu is dropped and the bubble re-snapped to an
            // edge using the new screen size.
            bubble.removeMenu();
            if (bubble.bubble != null) bubble.snapToEdge(bubble.getScreenSize(), false);
        }
    }
    @Override
    public final boolean onUnbind(Intent intent) {
        // release runs from both onUnbind and onDestroy; because it nulls what it frees, the
        // second call does little beyond notifying the tile.
        release();
        return super.onUnbind(intent);
    }
    @Override
    public final void onDestroy() {
        release();
        super.onDestroy();
    }
    public final void release() {
        // The static reference is cleared only if it still points here, so a newer connected
        // instance is not lost.
        if (instance == this) instance = null;
        SpeechPlayer player = speaker;
        if (player != null) {
            player.stop();
            TextToSpeech tts = player.tts;
            if (tts != null) {
                // The engine is shut down and the ready flag reset, so the player no longer
                // reports itself ready.
                tts.shutdown();
                player.tts = null;
                player.ttsReady = false;
            }
            // shutdownNow attempts to stop running speech work and discards queued tasks.
            player.executor.shutdownNow();
            speaker = null;
        }
        if (bubble != null) bubble.dismissBubble();
        RecognizerHolder holder = recognizerHolder;
        if (holder != null) {
            zzn recognizer = (zzn) holder.recognizer;
            if (recognizer != null) {
                // The recognizer is closed and its reference dropped so the holder cannot hand it
                // out again.
                recognizer.close();
                holder.recognizer = null;
            }
            recognizerHolder = null;
        }
        ReaderTileService.requestListening(this);
    }
    public final void closeBubble(boolean userAction) {
        // Continuous mode is cleared first so scrollForward ends the session instead of scrolling
        // on.
        continuous = false;
        if (speaker != null) speaker.stop();
        bubble.dismissBubble();
        VoicePrefs.putFlag(this, "bubble", false);
        ReaderTileService.requestListening(this);
        // The explanatory toast appears only for a user's close, not when setBubbleEnabled turns
        // the bubble off.
        if (userAction) showToast("Đã đóng bong bóng đọc nhanh. Mở lại trong PNe Voice hoặc ô “PNe đọc nhanh” ở Cài đặt nhanh.");
    }
    /**
     * If readWindow throws, busy is cleared, the bubble is made visible again and the callback
     * gets an empty list. An exception inside the posted OCR task cannot reach this catch, since
     * that task runs later.
     */
    public final void safeRead(int[] bounds, int[] focus, boolean refocus, TextCallback cb) {
        try {
            readWindow(bounds, focus, refocus, cb);
        } catch (Exception e) {
            busy = false;
            bubble.setBubbleHidden(false);
            cb.onTextsReady(new ArrayList<>());
        }
    }
    /**
     * bounds gives left, top, right and bottom, as used for the OCR rectangle; focus gives a
     * point; refocus marks a follow-up read that filters out words already read. Only a read with
     * bounds and focus null and refocus false updates the learned header and footer statistics.
     */
    public final void readWindow(int[] bounds, int[] focus, boolean refocus, TextCallback cb) {
        busy = true;
        int[] screen = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        screen[0] = metrics.widthPixels;
        screen[1] = metrics.heightPixels;
        RuntimeHelper root = AccessibilityNodeUtils.findActiveWindowRoot(getWindows(), getRootInActiveWindow(), getPackageName());
        // root carries the active window's package name in primary, its root node in owner and a
        // Rect in secondary; with no window, stats are kept under the key "?".
        String packageName = root == null ? "?" : (String) root.primary;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("pne_voice_learn", MODE_PRIVATE);
        String stored = prefs.getString(packageName, null);
        // Stats are stored per package as a string in pne_voice_learn; a missing entry starts with
        // empty counts and history and zeroed counters.
        LearnedStats learned = stored == null ? new LearnedStats(packageName, new JSONObject(), new JSONArray(), 0, 0, 0) : LearnedStats.parse(packageName, stored);
        SplitOptions options = new SplitOptions();
        options.screenHeight = screen[1];
        options.bounds = bounds;
        options.focusPoint = focus;
        options.mainOnly = getApplicationContext().getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("main_only", true);
        options.skipKeys = learned.skipKeys();
        // Follow-up reads pass the texts gathered by collectSkipWords, so segments already read
        // are filtered out.
        if (refocus) options.ignoredWords = skipWords;
        List<TextSegment> segments;
        if (root == null) {
            segments = new ArrayList<>();
        } else {
            AccessibilityNodeInfo rootNode = (AccessibilityNodeInfo) root.owner;
            ArrayList<TextSegment> collected = new ArrayList<>();
            if (rootNode != null) AccessibilityNodeUtils.collectSpeakableNodes(rootNode, 0, collected, new int[]{0});
            segments = collected;
        }
        ArrayList<String> parts = TextUtil.filterSegments(segments, options);
        int chars = 0;
        // chars totals the filtered text and drives the OCR decision below.
        for (String part : parts) chars += part.length();
        // Partial, focused and follow-up reads, and reads that found no nodes, leave the learned
        // counts untouched.
        if (bounds == null && focus == null && !refocus && !segments.isEmpty()) {
            int screenHeight = screen[1];
            // The hash covers the filtered parts, so the same screen read again matches its
            // earlier entry in history.
            String hash = TextUtil.hashText(parts);
            learned.screenReads++;
            JSONArray history = learned.history;
            // Index of a matching stored hash, or -1 when this screen is not among the recent
            // ones.
            int recurring = -1;
            for (int i = 0; i < history.length(); i++) {
                if (hash.equals(history.optString(i))) {
                    recurring = i;
                    break;
                }
            }
            // Learn recurring header/footer texts only from screens not seen recently
            if (recurring < 0) {
                // History keeps the 12 most recent new hashes, dropping the oldest first.
                history.put(hash);
                while (history.length() > 12) history.remove(0);
                JSONObject counts = learned.counts;
                // seen makes each key count at most once per screen, even when the same key comes
                // from several segments.
                HashSet<String> seen = new HashSet<>();
                for (TextSegment seg : segments) {
                    String clean = TextUtil.normalize(seg.text);
                    // Empty texts and texts longer than 40 characters after normalizing are
                    // skipped.
                    if (clean.isEmpty() || clean.length() > 40) continue;
                    // Candidates are clickable segments or ones lying near the top or bottom
                    // edge. With a height of 2000, that means y below 300 or above 1700.
                    if (seg.clickable || seg.centerY() < screenHeight * 0.15 || seg.centerY() > screenHeight * 0.85) {
                        String key = TextUtil.segmentKey(seg, screenHeight);
                        if (seen.add(key)) {
                            try {
                                // A missing key reads as 0, so a first sighting stores 1.
                                counts.put(key, counts.optInt(key) + 1);
                            } catch (Exception ignoredException) {
                            }
                        }
                    }
                }
                // Past 400 keys, keys seen fewer than twice are removed in iteration order until
                // 300 remain or none are left; keys seen twice or more are kept. Example: 450 keys
                // with 200 single sightings loses the first 150 of them.
                if (counts.length() > 400) {
                    ArrayList<String> oldKeys = new ArrayList<>();
                    Iterator<String> keys = counts.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (counts.optInt(key) < 2) oldKeys.add(key);
                    }
                    for (String key : oldKeys) {
                        counts.remove(key);
                        if (counts.length() <= 300) break;
                    }
                }
            }
        }
        // OCR needs the user setting, on by default, and Android 11 or newer.
        boolean canOcr = getApplicationContext().getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("ocr", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        // Tree text is enough with at least 40 characters and either fewer than 2 OCR reads, OCR
        // reads not above tree reads, or 400 characters or more. Example: 120 characters with
        // ocrReads 5 and treeReads 3 fails all three tests, so OCR runs.
        boolean enoughApi = chars >= 40 && (learned.ocrReads < 2 || learned.ocrReads <= learned.treeReads || chars >= 400);
        if (canOcr && !enoughApi) {
            // busy stays set and the stats are not saved here; the learned stats and collected
            // parts are handed to the posted task.
            bubble.setBubbleHidden(true);
            Rect area;
            // The area is the requested bounds, else the window Rect, with an empty Rect turned
            // into null.
            if (bounds != null) {
                area = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
            } else if (root != null) {
                area = (Rect) root.secondary;
                if (area.isEmpty()) area = null;
            } else {
                area = null;
            }
            // Give the bubble time to hide before the screen is captured
            handler.postDelayed(new OcrRunnable(this, area, screen, focus, bounds, learned, refocus, chars, cb, parts), 90L);
            return;
        }
        // Follow-up reads and results under 40 characters do not count as tree reads.
        if (chars >= 40 && !refocus) learned.treeReads++;
        // Stats are saved on every non-OCR path, including reads that only bumped screenReads.
        VoicePrefs.saveLearned(this, learned);
        busy = false;
        cb.onTextsReady(parts);
    }
    /**
     * Every message is toasted; one containing any of three marker phrases also opens
     * MainActivity, which needs FLAG_ACTIVITY_NEW_TASK because a service has no task of its own.
     */
    public final void showMessage(String msg) {
        showToast(msg);
        if (msg != null && (msg.contains("dùng thử") || msg.contains("oken") || msg.contains("bản quyền"))) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    /**
     * Ends the session after 40 scrolls or once continuous mode is off. Otherwise it scrolls the
     * node chosen by findLargestScrollable and, on success, posts a follow-up task 700 ms later.
     */
    public final void scrollForward() {
        if (!continuous || scrollCount >= 40) {
            speaker.finishContinuous();
            return;
        }
        RuntimeHelper root = AccessibilityNodeUtils.findActiveWindowRoot(getWindows(), getRootInActiveWindow(), getPackageName());
        AccessibilityNodeInfo target = null;
        if (root != null) {
            AccessibilityNodeInfo[] bestHolder = new AccessibilityNodeInfo[1];
            long[] score = new long[1];
            AccessibilityNodeUtils.findLargestScrollable((AccessibilityNodeInfo) root.owner, 0, bestHolder, score, new int[]{0});
            target = bestHolder[0];
        }
        // A missing target or a refused scroll action also ends continuous reading.
        if (target == null || !target.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
            speaker.finishContinuous();
            return;
        }
        scrollCount++;
        handler.postDelayed(new UiRunnable(1, this, target), 700L);
    }
    /**
     * Normalized, lower-cased texts already read this session, passed as ignoredWords on follow-up
     * reads.
     */
    public final HashSet<String> skipWords = new HashSet<>();
    /**
     * Hash of the last list given to collectSkipWords; startReading resets it.
     */
    public String lastTextHash = "";
    public int scrollCount;
    public final void collectSkipWords(List<String> segments) {
        for (String segment : segments) {
            String text = segment;
            // Each segment is stored both with one trailing period removed and as is, so a later
            // read matches either form; for example "Done." adds both "done" and "done.".
            if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
            skipWords.add(TextUtil.normalize(text).toLowerCase(Locale.ROOT));
        }
        for (String segment : segments) skipWords.add(TextUtil.normalize(segment).toLowerCase(Locale.ROOT));
        lastTextHash = TextUtil.hashText(segments);
    }
    /**
     * Continuous mode is on only for a refocus request without bounds. In that mode, with the
     * source setting on, a page address found in the active window goes to SourceRunnable on a
     * background thread instead of a screen read.
     */
    public final void startReading(boolean refocus, int[] bounds, int[] focus) {
        if (busy) return;
        // Speech and every per-session field are reset before the first read, and the bubble shows
        // buffering at zero.
        speaker.stop();
        continuous = refocus && bounds == null;
        scrollCount = 0;
        skipWords.clear();
        lastTextHash = "";
        bubble.setReadState(SpeechPlayer.BUFFERING, 0);
        if (continuous && getApplicationContext().getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("source", true)) {
            RuntimeHelper root = AccessibilityNodeUtils.findActiveWindowRoot(getWindows(), getRootInActiveWindow(), getPackageName());
            String sourceUrl = null;
            if (root != null) {
                AccessibilityNodeInfo rootNode = (AccessibilityNodeInfo) root.owner;
                String packageName = (String) root.primary;
                int[] screen = new int[2];
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                screen[0] = metrics.widthPixels;
                screen[1] = metrics.heightPixels;
                int screenHeight = screen[1];
                if (rootNode != null) {
                    // Entries start with a package name and a colon; the outer loop only tests
                    // whether this app has any, so apps without one skip the search.
                    String[] viewIds = BrowserTextUtil.SOURCE_VIEW_IDS;
                    search:
                    for (int i = 0; i < viewIds.length; i++) {
                        if (viewIds[i].startsWith(packageName.concat(":"))) {
                            // Try the known view ids of this app first
                            for (int j = 0; j < viewIds.length; j++) {
                                String viewId = viewIds[j];
                                if (viewId.startsWith(packageName.concat(":"))) {
                                    try {
                                        // A failing lookup is ignored and the next id is tried.
                                        List<AccessibilityNodeInfo> found = rootNode.findAccessibilityNodeInfosByViewId(viewId);
                                        if (found != null) {
                                            for (AccessibilityNodeInfo node : found) {
                                                // The first address parseUrl accepts ends both
                                                // loops.
                                                String text = BrowserTextUtil.parseUrl(node.getText());
                                                if (text != null) {
                                                    sourceUrl = text;
                                                    break search;
                                                }
                                            }
                                        }
                                    } catch (Exception ignoredException) {
                                    }
                                }
                            }
                            // Otherwise look for an edit or url field in the top quarter of the screen
                            ArrayDeque<AccessibilityNodeInfo> queue = new ArrayDeque<>();
                            // Breadth-first walk capped at 600 polled nodes; a node whose top lies
                            // below the top quarter, for example below 500 on a 2000-pixel screen,
                            // is neither checked nor expanded.
                            queue.add(rootNode);
                            Rect rect = new Rect();
                            int visited = 0;
                            while (!queue.isEmpty()) {
                                if (visited++ >= 600) break;
                                AccessibilityNodeInfo node = queue.poll();
                                if (node != null) {
                                    node.getBoundsInScreen(rect);
                                    if (rect.top <= screenHeight / 4) {
                                        String text = BrowserTextUtil.parseUrl(node.getText());
                                        // A parsed address counts only on an editable node, a
                                        // class name containing Edit or a view id containing url.
                                        if (text != null && (node.isEditable()
                                                || String.valueOf(node.getClassName()).contains("Edit")
                                                || String.valueOf(node.getViewIdResourceName()).contains("url"))) {
                                            sourceUrl = text;
                                            break;
                                        }
                                        for (int childIndex = 0; childIndex < node.getChildCount(); childIndex++) {
                                            AccessibilityNodeInfo child = node.getChild(childIndex);
                                            if (child != null) queue.add(child);
                                        }
                                    }
                                }
                            }
                            // The walk runs once; the outer loop ends whether or not an address
                            // was found.
                            break;
                        }
                    }
                }
            }
            if (sourceUrl != null) {
                // busy is set before the thread starts, so startReading ignores new requests until
                // it is cleared.
                busy = true;
                new Thread(new SourceRunnable(this, sourceUrl, bounds, focus, 0), "pne-source").start();
                return;
            }
        }
        // Without an address the screen is read with refocus off, even in continuous mode.
        safeRead(bounds, focus, false, new ScreenshotOcrCallback(1, this, bounds));
    }
    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
