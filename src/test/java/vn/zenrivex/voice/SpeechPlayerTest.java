/*
 * Robolectric tests exercise the speech player held by the reader service: splitting text into
 * chunks, playing cached audio in order with progress, handling server refusal, rate limits and
 * outages, falling back to the device TextToSpeech engine, audio focus and reading speed. setUp()
 * stops any stub, records each data source the shadow media player opens (each reported as a 1000
 * ms clip), then creates and connects the service and takes its speaker. cache() pre-fills audio
 * files named by a SHA-1 of the chunk text, so playback runs without a server, and waitFor() polls
 * a condition while both background threads and the main looper advance. tearDown() stops the
 * speaker and the stub.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.transport.VoiceClient;
import stubserver.VoiceServerStub;

/**
 * Installs SpeedShadow for every MediaPlayer so tests can read the last playback speed set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechPlayerTest.SpeedShadow.class)
public class SpeechPlayerTest {
    /** The device's media player, recording the speed it is given. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Static, so the tests read it without reaching the player instance; being static it keeps
         * its value between tests in the same JVM.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // Only the speed is captured; the call does not reach the base shadow.
            speed = p.getSpeed();
        }
    }

    PneReaderService service;
    SpeechPlayer speaker;
    /**
     * Data sources in the order the media player was given them.
     */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        VoiceServerStub.stop();
        // The provider is consulted each time a data source is set, so this list records playback
        // order.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        service = Robolectric.buildService(PneReaderService.class).create().get();
        // The service is connected by hand before its speaker is read.
        service.onServiceConnected();
        speaker = service.speaker;
    }

    @After
    public void tearDown() {
        speaker.stop();
        VoiceServerStub.stop();
    }

    /** A sentence of about 200 characters. */
    static String s(int i) {
        // For a one-digit i the sentence is 197 characters: 9 of prefix, 187 of words once the
        // trailing space is trimmed, and the period.
        return ("Câu số " + i + " " + "chữ ".repeat(47)).trim() + ".";
    }

    /** Puts a chunk's audio in the app's cache, as an earlier download would have. */
    static File cache(android.content.Context ctx, String text) throws Exception {
        // The name is the lower-case hex SHA-1 of '|' plus the text, under tts/ with .mp3; it has
        // to match the player's cache naming for the file to be found.
        byte[] d = MessageDigest.getInstance("SHA-1").digest(("|" + text).getBytes(StandardCharsets.UTF_8));
        StringBuilder h = new StringBuilder();
        for (byte b : d) h.append(String.format("%02x", b));
        File f = new File(ctx.getCacheDir(), "tts/" + h + ".mp3");
        f.getParentFile().mkdirs();
        // 2048 zero bytes suffice because the shadow player takes its timing from the info
        // provider, not the file.
        Files.write(f.toPath(), new byte[2048]);
        return f;
    }

    static void waitFor(BooleanSupplier c, long stepMs) throws Exception {
        // At most 1500 polls, each sleeping 20 ms of real time (about 30 s in all) and advancing
        // stepMs of main-looper time; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1500 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        assertTrue(c.getAsBoolean());
    }

    /** The device's TextToSpeech engine finishes starting. */
    void ttsReady() throws Exception {
        // The engine is created only on fallback, so wait for it before faking a successful init.
        waitFor(() -> speaker.tts != null, 0);
        shadowOf(speaker.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    List<String> spoken() {
        // Before any fallback there is no engine and so nothing spoken.
        return speaker.tts == null ? Collections.emptyList() : shadowOf(speaker.tts).getSpokenTextList();
    }

    @Test
    public void playsCachedChunksInOrderWithProgressThenIdles() throws Exception {
        // With max_chars at 100, the two-sentence first item splits at the sentence boundary, so
        // three items become the four cached chunks.
        VoicePrefs.prefs(service).edit().putInt("max_chars", 100).apply();
        File[] files = {cache(service, s(1)), cache(service, s(2)), cache(service, s(3)), cache(service, s(4))};
        // Backdating the first file lets the test see that reading a cached chunk touches its
        // modification time.
        files[0].setLastModified(1000);
        speaker.play(Arrays.asList(s(1) + " " + s(2), s(3), s(4)), false);
        // While chunk 0 plays, chunk 2 is already resolved from the cache but at that moment chunk
        // 3 is not.
        waitFor(() -> speaker.state == 2 && speaker.queue.get(2).file != null, 0);
        assertEquals(4, speaker.queue.size());
        assertNull(speaker.queue.get(3).file);
        assertTrue(files[0].lastModified() > 1000);
        // Each clip lasts 1000 ms, so 100 ms steps reach chunk 1; progress is then 1 of 4 = 0.25,
        // shown as 25% in the notification with bubble read mode 2.
        waitFor(() -> speaker.index == 1 && speaker.state == 2, 100);
        assertEquals(0.25f, service.progress, 0.001f);
        assertEquals(2, service.bubble.readMode);
        assertEquals("Đang đọc… 25%", shadowOf(shadowOf(service.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0)).getContentText());
        // When the queue ends, state returns to 0, read mode and progress reset, and no toast was
        // shown.
        waitFor(() -> speaker.state == 0, 100);
        List<DataSource> expected = new ArrayList<>();
        for (File f : files) expected.add(DataSource.toDataSource(f.getAbsolutePath()));
        // All four cache files were opened, in queue order.
        assertEquals(expected, played);
        assertEquals(0, service.bubble.readMode);
        assertEquals(0f, service.progress, 0f);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void chunksKeepSentencesFirstShortAndCutLongOnes() {
        String[] s = new String[8];
        for (int i = 0; i < 8; i++) s[i] = s(i);
        // At default limits, eight 197-character sentences become the first sentence alone, the
        // next six together (1187 characters with spaces), then the last.
        speaker.enqueueText(Collections.singletonList(String.join(" ", s)));
        assertEquals(Arrays.asList(s[0], String.join(" ", Arrays.copyOfRange(s, 1, 7)), s[7]), sources());

        speaker.queue.clear();
        VoicePrefs.prefs(service).edit().putInt("max_chars", 5000).apply();
        // a is 149 characters and b 224; at max_chars 5000 the text still splits after the comma,
        // which stays on the first part, and a 2000-character run without breaks is cut into 1200
        // and 800.
        String a = "word ".repeat(30).trim(), b = "text ".repeat(45).trim();
        String c = "x".repeat(2000);
        speaker.enqueueText(Arrays.asList(a + ", " + b, c));
        List<String> got = sources();
        assertEquals(a + ",", got.get(0));
        assertEquals(b, got.get(1));
        assertEquals(Arrays.asList("x".repeat(1200), "x".repeat(800)), got.subList(2, 4));

        speaker.queue.clear();
        // A 499-character run of words with no sentence or comma break yields a first chunk of 52
        // words, 259 characters, cut at a space.
        speaker.enqueueText(Collections.singletonList("word ".repeat(100).trim()));
        assertEquals("word ".repeat(52).trim(), sources().get(0));
    }

    List<String> sources() {
        List<String> out = new ArrayList<>();
        for (PendingDownload p : speaker.queue) out.add(p.source);
        return out;
    }

    /** The JSON error body's message is shown by the refusal test below. */
    @Test
    public void jsonWhereAudioWasExpectedIsAnErrorAndNoFile() throws Exception {
        VoiceServerStub.start();
        File out = new File(service.getCacheDir(), "a.mp3");
        try {
            // The voices endpoint answers JSON, but an output file was passed so audio is
            // expected; the client throws a CodedIOException with code 502 and leaves no file.
            new VoiceClient(service, 4).sendRequest("GET", "/api/v1/voice/voices", null, out);
            fail();
        } catch (CodedIOException e) {
            assertEquals(502, e.code);
            assertFalse(out.exists());
        }
    }

    @Test
    public void refusalShowsMessageOpensMainScreenAndStops() throws Exception {
        VoiceServerStub.start();
        // The text is not cached, so the stub is asked and refuses; the refusal is toasted,
        // MainActivity is started from the service, and playback stops.
        speaker.play(Collections.singletonList("Chưa có trong bộ nhớ."), false);
        waitFor(() -> speaker.state == 0, 0);
        assertEquals("Đã hết thời gian dùng thử", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateLimitIsRetriedThenTreatedAsFailure() throws Exception {
        VoiceServerStub.start();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        VoiceClient client = new VoiceClient(service, 4);
        // Exhaust the stub's rate limit with status calls so the next audio request is rejected;
        // errors along the way are ignored.
        for (int i = 0; i < VoiceServerStub.RATE_LIMIT; i++) {
            try {
                client.status();
            } catch (IOException ignored) {
            }
        }
        long start = System.currentTimeMillis();
        speaker.play(Collections.singletonList("Bị giới hạn."), false);
        ttsReady();
        // At least 18 s of real time pass before the engine appears, showing the limited request
        // was retried before falling back to the device voice.
        assertTrue(System.currentTimeMillis() - start >= 18000);
        waitFor(() -> speaker.state == 0, 0);
        assertEquals(Collections.singletonList("Bị giới hạn."), spoken());
    }

    @Test
    public void unreachableServerFallsBackToDeviceVoice() throws Exception {
        // No stub runs, so the server is unreachable; with vi-VN available the fallback engine
        // speaks both sentences in Vietnamese and exactly one toast appears.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        speaker.play(Arrays.asList(s(1), s(2)), false);
        ttsReady();
        waitFor(() -> speaker.state == 0, 0);
        assertEquals(Arrays.asList(s(1), s(2)), spoken());
        assertEquals(new Locale("vi", "VN"), shadowOf(speaker.tts).getCurrentLanguage());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Mất kết nối máy chủ – tạm đọc bằng giọng có sẵn của máy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutOfflineVoiceOrVietnameseVoiceTheMessageShowsAndPlaybackStops() throws Exception {
        // With offline_voice off, an unreachable server only toasts the connection error; with it
        // on but no Vietnamese voice registered, the engine starts, speaks nothing, and another
        // toast explains why.
        VoicePrefs.putFlag(service, "offline_voice", false);
        speaker.play(Collections.singletonList("Một."), false);
        waitFor(() -> speaker.state == 0, 0);
        assertEquals("Không kết nối được máy chủ PNe Voice", ShadowToast.getTextOfLatestToast());

        VoicePrefs.putFlag(service, "offline_voice", true);
        speaker.play(Collections.singletonList("Hai."), false);
        ttsReady();
        waitFor(() -> speaker.state == 0, 0);
        assertEquals("Mất kết nối và máy chưa có giọng đọc tiếng Việt dự phòng", ShadowToast.getTextOfLatestToast());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void pauseResumeStopAndAudioFocus() throws Exception {
        cache(service, s(1));
        speaker.play(Collections.singletonList(s(1)), false);
        waitFor(() -> speaker.state == 2, 0);
        // Playback asks for transient focus that lets other audio duck.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
                shadowOf(speaker.audioManager).getLastAudioFocusRequest().durationHint);
        speaker.pause();
        assertEquals(3, speaker.state);
        assertFalse(speaker.mediaPlayer.isPlaying());
        speaker.resume();
        assertTrue(speaker.mediaPlayer.isPlaying());
        // A transient loss pauses (state 3) and regaining focus resumes (state 2); after a user
        // pause, regaining focus leaves it paused.
        speaker.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> speaker.state == 3, 0);
        speaker.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> speaker.state == 2, 0);
        speaker.pause();
        speaker.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, speaker.state);
        // stop() releases the media player and empties the queue.
        speaker.stop();
        assertEquals(0, speaker.state);
        assertNull(speaker.mediaPlayer);
        assertTrue(speaker.queue.isEmpty());
    }

    @Test
    public void readingSpeedAppliesToPlayerAndDeviceVoice() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        cache(service, s(1));
        speaker.play(Arrays.asList(s(1), s(2)), false);
        waitFor(() -> speaker.state == 2, 0);
        // The cached first chunk plays at the normal speed 1.0.
        assertEquals(1f, SpeedShadow.speed, 0f);
        // The bubble menu's speed item while a chunk plays: 1.0 becomes 1.2 at once.
        new ModeTask(service.bubble, 0).run();
        // The change reaches the chunk already playing, not only later ones.
        assertEquals(1.2f, SpeedShadow.speed, 0f);
        // The second chunk is not cached and no server runs, so it goes to the device engine.
        waitFor(() -> speaker.index == 1, 100);
        ttsReady();
        waitFor(() -> speaker.state == 0, 0);
        assertEquals(Collections.singletonList(s(2)), spoken());
        // Robolectric's TextToSpeech keeps its params in mParams; the 1.2 speed appears there as
        // rate 120.
        Bundle params = ReflectionHelpers.getField(speaker.tts, "mParams");
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }
}
