/*
 * Wires app components and talks to a remote voice service. createComponent builds a
 * VoiceComponent whose providers share one context holder and one store. load starts emoji loading
 * on a single background thread, and discoverRegistrars turns service metadata into lazy
 * registrars. For HTTP, status, extract and getSpeechFile each build a JSON body from
 * buildClientInfo and send it through sendRequest, which either returns the JSON reply bytes or
 * streams audio into a file. getSpeechFile also keeps an mp3 cache on disk, keyed by voice and
 * text and trimmed by last-modified time.
 */
package app.transport;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import androidx.emoji2.text.EmojiLoader;
import androidx.emoji2.text.LoadTask;
import androidx.emoji2.text.NamedThreadFactory;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import common.IndexedFactory;
import compat.LazyRegistrar;
import compat.LoaderCallback;
import providers.CachedProvider;
import di.ContextHolder;
import factories.ContextFactory;
import functions.PairFactory;
import functions.SingleFactory;

import org.json.JSONObject;

import providers.ValueProvider;
import scheduling.SchedulerFactory;
import sync.SyncFactory;

import vn.zenrivex.voice.CodedIOException;
import vn.zenrivex.voice.FileModifiedTimeFunction;
import vn.zenrivex.voice.VoicePrefs;

public final class VoiceClient implements EmojiLoader {
    /**
     * Instance methods read this field without a null check, apart from createComponent. It stays
     * null after the no-argument constructor.
     */
    public Context context;

    public VoiceClient(Context context, int kind) {
        // Only kind 2 keeps the given context as is. Any other value stores the application
        // context instead.
        switch (kind) {
            case 2:
                this.context = context;
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    public VoiceClient() {
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns 0 or -1. It stops once more than 4
     * MiB is buffered, and since the check runs after each write the result can reach 4 MiB plus
     * 8192 bytes.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (; ; ) {
            int read = inputStream.read(buffer);
            if (read <= 0) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
            if (byteArrayOutputStream.size() > 4 * 1024 * 1024) {
                break;
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Requires context to be set. The same storeProvider instance is handed to every consumer
     * below, so they share one store.
     */
    public VoiceComponent createComponent() {
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        VoiceComponent voiceComponent = new VoiceComponent();
        voiceComponent.executorProvider = CachedProvider.wrap(ExecutorFactory.INSTANCE);
        ContextHolder contextHolder = new ContextHolder(context);
        voiceComponent.contextHolder = contextHolder;
        ContextFactory contextFactory = new ContextFactory(contextHolder, 0);
        voiceComponent.storageProvider = CachedProvider.wrap(new PairFactory(3, contextHolder, contextFactory));
        // Mode 1 here feeds the store, while the mode 0 factory above feeds storage.
        ContextFactory storeContextFactory = new ContextFactory(contextHolder, 1);
        ValueProvider storeProvider = CachedProvider.wrap(new SingleFactory(6, storeContextFactory));
        voiceComponent.storeProvider = storeProvider;
        IndexedFactory indexedFactory = new IndexedFactory(6);
        RuntimeHelper dispatcherFactory = new RuntimeHelper(
                contextHolder,
                storeProvider,
                indexedFactory,
                3
        );
        ValueProvider executorProvider = voiceComponent.executorProvider;
        ValueProvider storageProvider = voiceComponent.storageProvider;
        SchedulerFactory schedulerFactory = new SchedulerFactory(
                executorProvider,
                storageProvider,
                dispatcherFactory,
                storeProvider,
                storeProvider
        );
        EventInternalBuilder uploaderFactory = new EventInternalBuilder();
        uploaderFactory.transportName = contextHolder;
        uploaderFactory.code = storageProvider;
        uploaderFactory.encodedPayload = storeProvider;
        uploaderFactory.eventMillis = dispatcherFactory;
        uploaderFactory.uptimeMillis = executorProvider;
        uploaderFactory.autoMetadata = storeProvider;
        SyncFactory syncFactory = new SyncFactory(
                executorProvider,
                storeProvider,
                dispatcherFactory,
                storeProvider
        );
        RuntimeHelper runtimeFactory = new RuntimeHelper(
                schedulerFactory,
                uploaderFactory,
                syncFactory,
                1
        );
        // The runtime provider sits on top of the scheduler, uploader and sync factories, and all
        // three receive the same storeProvider instance.
        voiceComponent.runtimeProvider = CachedProvider.wrap(runtimeFactory);
        return voiceComponent;
    }

    @Override
    public final void load(LoaderCallback callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // With a core size of 0, a maximum of 1 and an unbounded deque, tasks queue behind one
        // thread, and that thread ends after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        LoadTask loadTask = new LoadTask(this, callback, threadPoolExecutor);
        threadPoolExecutor.execute(loadTask);
    }

    /**
     * Each lookup failure (no PackageManager, no service info, or NameNotFoundException) is only
     * logged, and the method then returns an empty list rather than throwing.
     */
    public ArrayList discoverRegistrars() {
        ArrayList registrars = new ArrayList<>();
        Context context = this.context;
        BaseBundle metaData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.");
            } else {
                // Without GET_META_DATA, metaData is not filled.
                ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                        MlKitComponentDiscoveryService.class), PackageManager.GET_META_DATA);
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery",
                            String.valueOf(MlKitComponentDiscoveryService.class) + " has no service info.");
                } else {
                    metaData = serviceInfo.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ComponentDiscovery", "Application info not found.");
        }
        List names;
        if (metaData == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.");
            names = Collections.emptyList();
        } else {
            ArrayList found = new ArrayList<>();
            names = found;
            // A key counts only if its value equals the registrar marker and it starts with the
            // 31-character prefix. substring(31) strips that prefix and keeps the class name after
            // the colon.
            for (String key : metaData.keySet()) {
                if ("com.google.firebase.components.ComponentRegistrar".equals(metaData.get(key))
                        && key.startsWith("com.google.firebase.components:")) {
                    found.add(key.substring(31));
                }
            }
        }
        for (String name : (List<String>) names) {
            // Registrars follow the order that metaData.keySet yields, with no sorting.
            registrars.add(new LazyRegistrar(4, name));
        }
        return registrars;
    }

    /**
     * A failing put is swallowed, so the object may come back partly filled. trim removes the
     * joining space when the manufacturer or model is empty.
     */
    public static JSONObject buildDeviceInfo() {
        JSONObject o = new JSONObject();
        try {
            o.put("os", "android " + Build.VERSION.RELEASE);
            o.put("model", (Build.MANUFACTURER + " " + Build.MODEL).trim());
            o.put("app", "VoiceApp-native 3.0.2");
        } catch (Exception ignored) {
        }
        return o;
    }

    /**
     * The token is sent only when a non-empty one is stored. Any exception is swallowed and the
     * fields added so far are returned.
     */
    public JSONObject buildClientInfo() {
        JSONObject o = new JSONObject();
        try {
            o.put("device_id", VoicePrefs.deviceId(this.context));
            String t = VoicePrefs.prefs(this.context).getString("token", "");
            if (!t.isEmpty()) o.put("token", t);
            o.put("hw", buildDeviceInfo());
        } catch (Exception ignored) {
        }
        return o;
    }

    /**
     * With out null, a JSON reply is expected and its bytes are returned. With out set, audio is
     * streamed into that file and null is returned. The finally block disconnects on every path,
     * including thrown errors.
     */
    public byte[] sendRequest(String method, String path, JSONObject body, File out)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://api.example" + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty(
                    "accept", out != null ? "audio/mpeg" : "application/json");
            connection.setRequestProperty("x-device-id", VoicePrefs.deviceId(this.context));
            connection.setRequestProperty("user-agent", "VoiceApp-Android/3.0.2");
            if (body != null) {
                byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The fixed length is the UTF-8 byte count rather than the character count, so "é"
                // counts as 2. It has to be set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(b.length);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(b);
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above, the default message carries the code and is replaced by
            // the error field of a parseable JSON error body. Parse failures keep the default, and
            // a CodedIOException with the status is thrown in every case.
            if (code >= 400) {
                String m = "Lỗi máy chủ (" + code + ")";
                try {
                    InputStream es = connection.getErrorStream();
                    if (es != null) try (InputStream input = es) {
                        m = new JSONObject(new String(readStream(input), StandardCharsets.UTF_8))
                                .optString("error", m);
                    }
                } catch (Exception ignored) {
                }
                throw new CodedIOException(code, m);
            }
            try (InputStream input = connection.getInputStream()) {
                if (out == null) return readStream(input);
                // String.valueOf turns a null content type into "null", so contains cannot throw
                // here. A JSON reply where audio was expected is reported as status 502.
                String ct = String.valueOf(connection.getContentType());
                if (ct.contains("json")) {
                    String m = "Máy chủ không trả về âm thanh";
                    try {
                        m = new JSONObject(new String(readStream(input), StandardCharsets.UTF_8))
                                .optString("error", m);
                    } catch (Exception ignored) {
                    }
                    throw new CodedIOException(502, m);
                }
                // Audio is copied in 16 KiB chunks. getSpeechFile checks the size of the result
                // and renames it afterwards.
                try (OutputStream fout = new FileOutputStream(out)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = input.read(buf)) > 0) fout.write(buf, 0, n);
                }
                return null;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Trạng thái bản quyền. Ghi {@code max_chars} xuống cấu hình khi máy chủ trả về từ 200 trở lên.
     */
    public JSONObject status() throws IOException {
        // HTTP failures from sendRequest happen outside the try and propagate unchanged, while bad
        // JSON becomes a plain IOException. A missing max_chars reads as 0, so the stored value is
        // kept.
        byte[] bytes = sendRequest("POST", "/api/v1/voice/status", buildClientInfo(), null);
        try {
            JSONObject resp = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            int max = resp.optInt("max_chars", 0);
            if (max >= 200) {
                VoicePrefs.prefs(this.context).edit().putInt("max_chars", max).apply();
            }
            return resp;
        } catch (Exception e) {
            throw new IOException("Phản hồi bản quyền không hợp lệ");
        }
    }

    public JSONObject extract(String url) throws IOException {
        JSONObject body = buildClientInfo();
        try {
            // The url is added to the same client-info body that every request sends.
            body.put("url", url);
        } catch (Exception ignored) {
        }
        byte[] resp = sendRequest("POST", "/api/v1/voice/extract", body, null);
        try {
            return new JSONObject(new String(resp, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Phản hồi không hợp lệ");
        }
    }

    /**
     * Trả file .mp3 cục bộ cho {@code text} theo giọng đang chọn (tải một lần rồi cache).
     * Có cache LRU `(voice, text)` để lặp câu không tốn cuộc gọi.
     */
    public File getSpeechFile(String text) throws IOException {
        // Without a chosen voice this is empty. The voice key is then left out of the body, but
        // the cache key still becomes "|" followed by the text.
        String voice = VoicePrefs.prefs(this.context).getString("voice", "");
        File cacheRoot = new File(this.context.getCacheDir(), "tts");
        cacheRoot.mkdirs();

        // Khóa cache: SHA-1 của giọng và văn bản.
        String raw = voice + "|" + text;
        String tag;
        try {
            byte[] d = MessageDigest.getInstance("SHA-1")
                    .digest(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder hb = new StringBuilder();
            // For a byte argument, %02x prints the unsigned value, so the 20 SHA-1 bytes give 40
            // hex characters. If SHA-1 is unavailable, the hex of String.hashCode is used instead.
            for (byte bb : d) hb.append(String.format("%02x", bb));
            tag = hb.toString();
        } catch (Exception e) {
            tag = Integer.toHexString(raw.hashCode());
        }
        File out = new File(cacheRoot, tag + ".mp3");
        // Cache LRU: Nhay phat lai doc luon ban trong bo dem, khong ton cuoc goi /tts nao.
        if (out.length() > 1024) {
            out.setLastModified(System.currentTimeMillis());
            return out;
        }

        JSONObject body = buildClientInfo();
        try {
            body.put("text", text);
            if (!voice.isEmpty()) body.put("voice", voice);
            body.put("speed", 1.0);
            body.put("format", "mp3");
        } catch (Exception ignored) {
        }

        // Tải vào .part rồi mới đổi tên: không để lại file cụt lặp lại hỏng.
        File part = new File(cacheRoot, out.getName() + ".part");
        sendRequest("POST", "/api/v1/voice/tts", body, part);
        // A download under 512 bytes, or a failed rename, is removed and reported as missing
        // audio.
        if (part.length() < 512 || !part.renameTo(out)) {
            part.delete();
            throw new IOException("Máy chủ không trả về âm thanh");
        }

        // Trần dung lượng 40MB: khi vượt, xóa bản lâu không đụng tới nhất cho tới khi còn 30MB.
        File[] files = cacheRoot.listFiles();
        // The total counts every file in the directory, including leftover .part files.
        if (files != null) {
            long total = 0;
            for (File f : files) total += f.length();
            if (total > 40L * 1024 * 1024) {
                Arrays.sort(files,
                        Comparator.comparingLong(new FileModifiedTimeFunction()));
                for (File f : files) {
                    // Files are sorted ascending by FileModifiedTimeFunction and deleted from the
                    // front. For example, at 42 MiB with oldest files of 5 and 8 MiB, deleting
                    // both reaches 29 MiB and the loop stops.
                    if (total <= 30L * 1024 * 1024) break;
                    total -= f.length();
                    f.delete();
                }
            }
        }
        return out;
    }
}
