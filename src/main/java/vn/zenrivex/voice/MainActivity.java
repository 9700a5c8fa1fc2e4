/*
 * Hosts the web app in a WebView and links it to native features through the Bridge object that
 * page scripts call. Through Bridge, the page can open the reader setup screen, show toasts, save
 * data URLs into Downloads, and sync a device id, token and voice into VoicePrefs. Lifecycle
 * methods drive the rest. onResume refreshes the bubble toggle from PneReaderService, schedules
 * pollTask on the main-thread handler, shows any downloaded update waiting for install permission,
 * and starts a background update check at most every six hours. onPause and onDestroy cancel the
 * handler work. File chooser results come back through onActivityResult into the stored callback.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONObject;

import app.transport.RuntimeHelper;

/**
 * Activity chính: mở web app trong WebView, gắn cầu nối JS, lưu thiết lập
 * đồng bộ từ web app và cập nhật giao diện bong bóng.
 */
public class MainActivity extends Activity {
    public static final int NONE = 0;

    public WebView webView;
    public View loadingView;
    public View overlayView;
    public TextView statusText;
    public Button toggleButton;
    /**
     * Pending file chooser callback; onActivityResult answers it once and then clears it.
     */
    public ValueCallback fileChooserCallback;
    public RuntimeHelper updater;
    public boolean ready;

    /**
     * Bound to the main looper so pollTask runs on the UI thread; onDestroy clears every message
     * it holds.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 4000 ms after each resume and removed in onPause, so a pending run is dropped once
     * the activity is paused.
     */
    public final DispatchRunnable pollTask = new DispatchRunnable(2, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        overlayView = findViewById(R.id.overlayView);
        statusText = findViewById(R.id.statusText);
        toggleButton = findViewById(R.id.toggleButton);

        // Created in onCreate so onResume, which always runs after it, can read updater.secondary
        // and updater.owner.
        updater = new RuntimeHelper(this);
        // The integer passed to ActionClickListener tells apart the three buttons that share one
        // listener class.
        findViewById(R.id.updateButton).setOnClickListener(new ActionClickListener(this, 0));
        toggleButton.setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.settingsButton).setOnClickListener(new ActionClickListener(this, 2));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lets the page start audio playback without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The app tag is appended to the default string, so the browser's own tokens are kept.
        settings.setUserAgentString(settings.getUserAgentString() + " PNeVoiceAndroid/3.0.2");

        CookieManager.getInstance().setAcceptCookie(true);
        // Exposes Bridge to page scripts as PNeNative; onDestroy removes it before destroying the
        // WebView.
        webView.addJavascriptInterface(new Bridge(), "PNeNative");
        webView.setWebViewClient(new VoiceWebClient(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setDownloadListener(new DownloadStarter(this));

        // After recreation, the history and page come from the bundle written in
        // onSaveInstanceState instead of reloading the start address.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl("https://reader.example/apps/voice/");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshToggleState();
        handler.postDelayed(pollTask, 4000);
        // APK cập nhật đã tải xong đang chờ cài thì hiện ngay (quyền có thể vừa được bật).
        if (updater.secondary != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ((Activity) updater.owner).getPackageManager().canRequestPackageInstalls())) {
            // Cleared before prompting so the same APK is not offered again on the next resume.
            File apk = (File) updater.secondary;
            updater.secondary = null;
            updater.showInstallPrompt(apk);
        }
        // Tối đa 6 giờ kiểm tra 1 lần.
        SharedPreferences prefs = VoicePrefs.prefs((Activity) updater.owner);
        long last = prefs.getLong("upd_last", 0);
        // 6 * 60 * 60 * 1000 = 21,600,000 ms. With no saved time, the default 0 makes the first
        // resume always check. The time is stored before the thread starts, so a failed check
        // still waits the full interval.
        if (System.currentTimeMillis() - last >= 6 * 60 * 60 * 1000L) {
            prefs.edit().putLong("upd_last", System.currentTimeMillis()).apply();
            // The check runs on a new thread so it does not block the UI.
            new Thread(new UpdateCheckTask(updater, false)).start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(pollTask);
    }

    @Override
    public final void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or 41 with no pending callback, fall through to the default
        // handling.
        if (requestCode == 41 && fileChooserCallback != null) {
            Uri[] results = null;
            // A cancelled or empty result leaves results null, which tells the WebView no file was
            // picked.
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                // A multi-select result arrives as ClipData; a single pick arrives only through
                // getData().
                if (clip != null) {
                    results = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    results = new Uri[] { data.getData() };
                }
            }
            fileChooserCallback.onReceiveValue(results);
            // Cleared after delivery so a later result cannot reach an already answered callback.
            fileChooserCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        // The null token removes every pending runnable, pollTask included, before the WebView is
        // torn down.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeJavascriptInterface("PNeNative");
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Cập nhật trạng thái cho nút bong bóng và dòng mô tả ngay trên màn hình. */
    public final void refreshToggleState() {
        // Permission counts only when the accessibility service is enabled and its instance
        // exists, and bubble state is read only then. For example, enabled but with a null
        // instance shows the permission hint with the Bật label.
        boolean permission = PneReaderService.isServiceEnabled(this)
                && PneReaderService.instance != null;
        boolean bubble = permission && PneReaderService.isBubbleReady();
        toggleButton.setText(bubble ? "Đóng" : "Bật");
        toggleButton.setBackgroundResource(bubble ? R.drawable.btn_danger : R.drawable.btn_primary);
        statusText.setText(!permission
                ? "Cần cấp quyền Trợ năng một lần để đọc chữ trên màn hình"
                : bubble
                        ? "Bong bóng đang bật – chạm giữ bong bóng để mở menu"
                        : "Bong bóng đang đóng – bấm Bật để đọc nhanh");
    }

    // Cầu nối JS gắn vào WebView dưới tên PNeNative.
    public final class Bridge {
        @JavascriptInterface
        public String version() {
            return "3.0.2";
        }

        @JavascriptInterface
        public void openReader() {
            runOnUiThread(new DispatchRunnable(0, this));
        }

        /**
         * Static forwarders like this give other classes a public path to the bridge's private
         * helpers.
         */
        public static void invokeOpenReader(Bridge bridge) {
            bridge.startReaderSetup();
        }

        private void startReaderSetup() {
            startActivity(new Intent(MainActivity.this, ReaderSetupActivity.class));
        }

        @JavascriptInterface
        public void toast(String message) {
            runOnUiThread(new UiRunnable(0, this, message));
        }

        public static void invokeToast(Bridge bridge, String message) {
            bridge.showToast(message);
        }

        private void showToast(String message) {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void save(String base64, String name) {
            runOnUiThread(new TaskRunnable(this, base64, name, 0));
        }

        public static void invokeSave(Bridge bridge, String base64, String name) {
            bridge.saveToDownloads(base64, name);
        }

        // Lưu dữ liệu dạng data URL vào "Tải xuống/PNe Voice".
        private void saveToDownloads(String base64, String name) {
            Context context = MainActivity.this;
            try {
                // The text before the comma is the data URL header and the part after it is the
                // Base64 payload.
                int split = base64.indexOf(',');
                // For "data:audio/wav;base64,AAAA" the comma is at 21, so substring(5, 21) is
                // "audio/wav;base64", which is cut to "audio/wav". With no comma, split is -1 and
                // Math.max keeps the range empty, so the MIME falls back to audio/mpeg and the
                // whole string is decoded. Input shorter than 5 characters throws into the catch.
                String mime = base64.substring(5, Math.max(5, split));
                if (mime.contains(";")) {
                    mime = mime.substring(0, mime.indexOf(';'));
                }
                if (mime.isEmpty()) {
                    mime = "audio/mpeg";
                }
                byte[] data = Base64.decode(base64.substring(split + 1), Base64.DEFAULT);
                // Characters not allowed in file names become underscores, for example "a/b:c.mp3"
                // becomes "a_b_c.mp3".
                String safeName = name.replaceAll("[\\\\/:*?\"<>|]", "_");
                // Android 10 and later insert a MediaStore Downloads row with a relative path,
                // while older versions write the file directly under the public Downloads folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, safeName);
                    values.put(MediaStore.Downloads.MIME_TYPE, mime);
                    values.put(MediaStore.Downloads.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS + "/PNe Voice");
                    Uri uri = context.getContentResolver().insert(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    // A null row is turned into an exception so it ends at the failure toast.
                    if (uri == null) {
                        throw new IllegalStateException();
                    }
                    try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
                        if (stream != null) {
                            stream.write(data);
                        }
                    }
                } else {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "PNe Voice");
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                    try (OutputStream stream = new FileOutputStream(new File(dir, safeName))) {
                        stream.write(data);
                    }
                }
                Toast.makeText(context, "Đã lưu vào Tải xuống/PNe Voice: " + safeName,
                        Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                // Any failure, such as bad Base64 or a short string, ends in this short toast and
                // nothing is reported to the page.
                Toast.makeText(context, "Không lưu được tệp", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void sync(String payload) {
            // Runs on the bridge thread and only writes preferences. Slots of found are 0 device
            // id, 1 token and 2 voice. Any JSON error is swallowed, so values not yet written stay
            // unsaved.
            try {
                String[] found = new String[3];
                scan(new JSONObject(payload), found, 0);

                String device = found[0];
                if (device != null) {
                    Activity activity = MainActivity.this;
                    // Stored lowercased, and only when it is 32 to 64 hex characters.
                    if (device.toLowerCase().matches("[a-f0-9]{32,64}")) {
                        VoicePrefs.prefs(activity).edit().putString("device_id", device.toLowerCase()).apply();
                    }
                }

                String token = found[1];
                // Written, trimmed, only when it differs from the saved token, which avoids
                // rewriting the same value.
                if (token != null && !token.equals(VoicePrefs.prefs(MainActivity.this).getString("token", ""))) {
                    Activity activity = MainActivity.this;
                    String value = found[1];
                    VoicePrefs.prefs(activity).edit().putString("token", value == null ? "" : value.trim()).apply();
                }

                String voice = found[2];
                // A voice from the page is applied only when none is saved, so an existing choice
                // is not overwritten.
                if (voice != null && VoicePrefs.prefs(MainActivity.this).getString("voice", "").isEmpty()) {
                    VoicePrefs.saveVoice(MainActivity.this, voice, "");
                }
            } catch (Exception ignored) {
            }
        }

        // Tìm mã thiết bị, token và giọng đọc trong JSON, đi sâu tối đa 2 tầng đối tượng lồng nhau.
        private void scan(JSONObject jsonObject, String[] out, int depth) {
            // Each slot keeps its first match in the JSONObject's key order. For example
            // {"deviceId": 32 hex chars, "licenseKey": "ABC-123.xyz", "voice": "vi-VN-1"} fills
            // all three slots.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so arrays are not entered and their
                // brackets fail every character check.
                String value = jsonObject.optString(key).trim();
                String lower = key.toLowerCase();
                String clean = value.replace("\"", "");
                // Objects are scanned at depths 0, 1 and 2. An object nested deeper is only tested
                // as text, which its braces always fail. continue keeps an object value from
                // filling a slot itself.
                if (value.startsWith("{") && depth < 2) {
                    try {
                        scan(new JSONObject(value), out, depth + 1);
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                if (out[0] == null && lower.contains("dev") && clean.toLowerCase().matches("[a-f0-9]{32,64}")) {
                    out[0] = clean;
                }
                // The key must contain token or lic, and the value must be 8 to 200 letters,
                // digits, dots, underscores or hyphens. Values of 32 to 64 hex characters are left
                // out, so a device id under such a key is not taken as a token.
                if (out[1] == null && (lower.contains("token") || lower.contains("lic"))
                        && clean.length() >= 8 && clean.length() <= 200
                        && clean.matches("[A-Za-z0-9._\\-]+")
                        && !clean.toLowerCase().matches("[a-f0-9]{32,64}")) {
                    out[1] = clean;
                }
                // A voice name is 2 to 80 characters from the same set.
                if (out[2] == null && lower.contains("voice") && clean.length() >= 2
                        && clean.length() <= 80 && clean.matches("[A-Za-z0-9._\\-]+")) {
                    out[2] = clean;
                }
            }
        }
    }

}
