/*
 * Robolectric tests for the main activity, which hosts the web app in a WebView. They launch the
 * activity and drive its WebViewClient, WebChromeClient, download listener and the JavaScript
 * bridge registered as "PNeNative", then check views, started intents, toasts and stored
 * preferences. Bridge calls run on a separate thread, and the main looper is drained afterwards so
 * that work the bridge posts back has finished before the asserts. Before each test the last
 * update-check time is set to now, so a launch does not start a check. After each test, any reader
 * service left running is destroyed and the stub server is stopped.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.zenrivex.voice.ReaderSetupActivityTest.text;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.VoiceServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first URL the activity must load; the tests compare it with the WebView's last loaded
     * URL and use it for the page callbacks.
     */
    static final String URL = "https://reader.example/apps/voice/";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 200 times with a 50 ms sleep between passes, so it gives up after roughly ten
     * seconds of wall time. It suits results that background work posts back to the main thread,
     * such as the update check against the stub server.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The looper is drained before the condition is read, so a result posted by another
            // thread is delivered in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Does what the system does once the user grants permission: the reader service is listed as
     * enabled in accessibility settings, then it is created and connected.
     */
    static void connectService() {
        Application app = RuntimeEnvironment.getApplication();
        // The enabled-services setting holds flattened component names, and this writes only the
        // reader service's name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PneReaderService.class).flattenToString());
        Robolectric.buildService(PneReaderService.class).create().get().onServiceConnected();
    }

    /**
     * Stamping the last update check with the current time keeps each launch from contacting a
     * server; the update test removes the stamp to allow one check.
     */
    @Before
    public void noAutomaticCheck() {
        VoicePrefs.prefs(app).edit().putLong("upd_last", System.currentTimeMillis()).apply();
    }

    @After
    public void stopService() {
        // The service is destroyed through its static instance, so a bubble it opened does not
        // carry into the next test.
        if (PneReaderService.instance != null) PneReaderService.instance.onDestroy();
        VoiceServerStub.stop();
    }

    MainActivity launch() {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // clients exist before the test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity.Bridge bridge(MainActivity a) {
        // Returns the object the activity added to the WebView under "PNeNative", the same object
        // that page scripts call.
        return (MainActivity.Bridge) shadowOf(a.webView).getJavascriptInterface("PNeNative");
    }

    // The WebView calls the bridge on a thread of its own.
    static void js(Runnable call) throws InterruptedException {
        // The call runs on a new thread and is joined before the looper is drained, so anything
        // the call posts to the main thread, such as a toast or an activity start, has happened
        // before the test asserts.
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A minimal request in which only the URL and the main-frame flag vary; the method is always
     * GET, there is a gesture, it is not a redirect, and the headers are null.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void opensWebAppWithLoadingAndErrorViews() {
        MainActivity a = launch();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        assertEquals(URL, shadowOf(a.webView).getLastLoadedUrl());
        // Page start shows the overlay, page finish hides both the overlay and the loading view,
        // and a main-frame error makes the loading view visible again.
        client.onPageStarted(a.webView, URL, null);
        assertEquals(View.VISIBLE, a.overlayView.getVisibility());
        client.onPageFinished(a.webView, URL);
        assertEquals(View.GONE, a.overlayView.getVisibility());
        assertEquals(View.GONE, a.loadingView.getVisibility());
        client.onReceivedError(a.webView, request(URL, true), null);
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
    }

    @Test
    public void bridgeGivesVersionOpensReaderAndToasts() throws Exception {
        MainActivity a = launch();
        // The version string is compared exactly, and openReader must start the reader setup
        // activity.
        assertEquals("3.0.2", bridge(a).version());
        js(() -> bridge(a).openReader());
        assertEquals(ReaderSetupActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        js(() -> bridge(a).toast("Xin chào"));
        assertEquals("Xin chào", ShadowToast.getTextOfLatestToast());
    }

    // The device's MediaStore.
    public static class Downloads extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = new File(getContext().getCacheDir(), "dl" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void saveWritesDataUrlIntoDownloads() throws Exception {
        Downloads media = Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        MainActivity a = launch();
        String audio = Base64.encodeToString("ID3 audio".getBytes(), Base64.NO_WRAP);
        // The display name "bài:1/2.mp3" is saved as "bài_1_2.mp3": the colon and the slash each
        // become an underscore. The MIME type is taken from the data URL header, and the file
        // holds the decoded base64 payload.
        js(() -> bridge(a).save("data:audio/mpeg;base64," + audio, "bài:1/2.mp3"));
        ContentValues row = media.rows.get(0);
        assertEquals("bài_1_2.mp3", row.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("audio/mpeg", row.getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Download/PNe Voice", row.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        // This is the first insert, so the payload lands in the cache file dl1.
        assertEquals("ID3 audio", new String(Files.readAllBytes(new File(app.getCacheDir(), "dl1").toPath())));
        assertEquals("Đã lưu vào Tải xuống/PNe Voice: bài_1_2.mp3", ShadowToast.getTextOfLatestToast());
        // A data: download the page starts goes the same way.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("data:text/plain;base64," + audio, "",
                "attachment; filename=\"ghi-chu.txt\"", "text/plain", 9);
        // The second row takes its name from the filename in the Content-Disposition header, not
        // from the URL.
        assertEquals("ghi-chu.txt", media.rows.get(1).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        // "abc" is not a data URL, so this save ends with the failure toast.
        js(() -> bridge(a).save("abc", "x.mp3"));
        assertEquals("Không lưu được tệp", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncStoresDeviceIdTokenAndFirstVoice() throws Exception {
        MainActivity a = launch();
        SharedPreferences p = VoicePrefs.prefs(app);
        String dev = "ABCDEF0123456789ABCDEF0123456789";
        // The device id comes from the top-level deviceId and is stored in lower case, the token
        // from auth.user.licToken, and the voice from prefs.voice.
        js(() -> bridge(a).sync("{\"deviceId\":\"" + dev + "\",\"auth\":{\"user\":{\"licToken\":\"tok_12345678\"}},"
                + "\"prefs\":{\"voice\":\"vi-north-male\"}}"));
        assertEquals(dev.toLowerCase(), p.getString("device_id", ""));
        assertEquals("tok_12345678", p.getString("token", ""));
        assertEquals("vi-north-male", p.getString("voice", ""));
        // In the second payload, the top-level token replaces the stored one. The top-level voice
        // is not taken, so "vi-north-male" stays. The deviceId nested four objects deep is not
        // taken either, so the earlier id stays.
        js(() -> bridge(a).sync("{\"token\":\"tok_abcdefgh\",\"voice\":\"vi-south-female\","
                + "\"a\":{\"b\":{\"c\":{\"deviceId\":\"" + "f".repeat(32) + "\"}}}}"));
        assertEquals("tok_abcdefgh", p.getString("token", ""));
        assertEquals("vi-north-male", p.getString("voice", ""));
        assertEquals(dev.toLowerCase(), p.getString("device_id", ""));
    }

    @Test
    public void ownHostStaysInWebViewOthersLeave() {
        MainActivity a = launch();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // A link to webapp.example stays in the WebView, so the method returns false. Any other
        // host returns true and is handed to an ACTION_VIEW intent carrying that URL.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, request("https://webapp.example/help", true)));
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request("https://notreader.example/", true)));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://notreader.example/", out.getDataString());
        // A download from a non-data URL is also passed to a VIEW intent instead of being saved to
        // Downloads.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://cdn.example/a.mp3", "", "", "audio/mpeg", 1);
        assertEquals("https://cdn.example/a.mp3", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Chooser parameters in which only the mode varies; createIntent always returns a GET_CONTENT
     * intent for any type.
     */
    static FileChooserParams params(int mode) {
        return new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    @Test
    public void fileChooserGetsPickedFilesOrNull() {
        MainActivity a = launch();
        // got::add serves as the WebView's file callback, so each round adds exactly one entry: an
        // array of URIs, or null.
        List<Uri[]> got = new ArrayList<>();
        Uri one = Uri.parse("content://f/1"), two = Uri.parse("content://f/2");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        several.setClipData(clip);
        // Round 0 returns two URIs in ClipData, round 1 returns one URI as the intent data, and
        // round 2 cancels with no intent.
        Intent[] results = {several, new Intent().setData(one), null};
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, got::add,
                    params(i == 0 ? FileChooserParams.MODE_OPEN_MULTIPLE : FileChooserParams.MODE_OPEN)));
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            // Every picker is started with request code 41, and multiple selection is allowed only
            // in round 0.
            assertEquals(41, pick.requestCode);
            assertEquals(i == 0, pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // The first two rounds end with RESULT_OK, the third with RESULT_CANCELED.
            shadowOf(a).receiveResult(pick.intent, i < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
        }
        // The clip items arrive in the order they were added; the single data URI arrives as a
        // one-element array; a cancel yields null.
        assertArrayEquals(new Uri[] {one, two}, got.get(0));
        assertArrayEquals(new Uri[] {one}, got.get(1));
        assertNull(got.get(2));
    }

    @Test
    public void toggleFollowsServiceAndBubble() {
        MainActivity a = launch();
        // With no service connected, the button offers to turn the bubble on and the status asks
        // for permission; a click opens reader setup.
        assertEquals("Bật", text(a.toggleButton));
        assertTrue(text(a.statusText).startsWith("Cần cấp quyền"));
        a.toggleButton.performClick();
        assertEquals(ReaderSetupActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        connectService();
        // Four seconds of main-looper time let the freshly connected service bring up its bubble
        // before the button and status are read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Đóng", text(a.toggleButton));
        // Once the bubble is up, the button offers to close it and uses the danger background.
        assertEquals(R.drawable.btn_danger, shadowOf(a.toggleButton.getBackground()).getCreatedFromResId());
        assertTrue(text(a.statusText).startsWith("Bong bóng đang bật"));
        a.toggleButton.performClick();
        // Closing the bubble takes effect within 300 ms, and the button and status return to the
        // off state.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(PneReaderService.isBubbleReady());
        assertEquals("Bật", text(a.toggleButton));
        assertTrue(text(a.statusText).startsWith("Bong bóng đang đóng"));
    }

    @Test
    public void resumeChecksForUpdatesAtMostEverySixHours() throws Exception {
        // Removing the stamp lets the launch check the stub server; a dialog title ending in "
        // 3.0.3" means the newer version was found.
        VoiceServerStub.start();
        VoicePrefs.prefs(app).edit().remove("upd_last").apply();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith(" 3.0.3"));
        long stamp = VoicePrefs.prefs(app).getLong("upd_last", 0);
        assertTrue(stamp > 0);
        // A pause and resume straight after the check leaves the stamp unchanged, so no second
        // check ran.
        c.pause().resume();
        assertEquals(stamp, VoicePrefs.prefs(app).getLong("upd_last", 0));
    }
}
