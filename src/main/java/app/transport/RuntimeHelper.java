/*
 * Groups unrelated helpers behind one class whose kind field decides what the shared interface
 * methods do and what owner, primary and secondary hold. One part persists transport events in
 * SQLite: processDatabase writes an event with its context, chunked payload and metadata, or reads
 * cursor rows back into persisted events, and storeEvent runs the write and then schedules work.
 * Another part reads styled attributes such as colours, drawables and fonts from a TypedArray. The
 * rest supports in-app updates: downloading with progress, checking an APK's SHA-256, Ed25519
 * release signature, package name and signing certificates, then launching the system installer.
 */
package app.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.Encoding;
import api.Transformer;
import cache.LruStore;
import callbacks.FontCallback;
import clock.UptimeSource;
import compat.ResourceLoader;
import config.ConfigProvider;
import app.factory.ServiceFactory;
import fonts.FontFamilyEntry;
import fonts.FontXmlParser;
import inject.Factory;
import inject.InstanceFactory;
import jobs.EventUploader;
import jobs.JobConfig;
import jobs.JobInfoDispatcher;
import jobs.WorkSetup;
import jobs.WorkSetupProvider;
import persistence.EventDatabase;
import persistence.EventStore;
import persistence.PayloadJoiner;
import persistence.PersistedEvent;
import persistence.StoreConfig;
import persistence.StoreFunction;
import providers.CachedProvider;
import scheduling.EventScheduler;
import scheduling.Scheduler;
import scheduling.SchedulerProvider;
import sync.CriticalSection;
import typeface.TypefaceLoader;
import util.PriorityMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import vn.zenrivex.voice.DialogClickListener;
import vn.zenrivex.voice.PageTextCallback;
import vn.zenrivex.voice.UiTask;
import vn.zenrivex.voice.UpdateFileProvider;

// Shared helper; the behaviour of the interface methods is chosen by kind.
public final class RuntimeHelper implements Factory, CriticalSection, StoreFunction {
    /**
     * Fixed per instance; processDatabase treats 4 as reading rows and any other value as writing,
     * while create treats 1 as building the runtime and any other value as building the job
     * dispatcher.
     */
    public final int kind;
    /**
     * The roles of these untyped slots depend on kind: a Handler in primary for the Activity
     * helper, a TypedArray in primary with the Context in owner for attribute helpers, and a
     * TransportContext in primary for database helpers. Each method casts them, so a helper of the
     * wrong kind fails with ClassCastException.
     */
    public Object primary;
    public Object secondary;
    public Object owner;

    public RuntimeHelper(int kind) {
        this.kind = kind;
    }

    public RuntimeHelper(Object owner, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Reader helper: processDatabase appends one PersistedEvent per cursor row to the given list
     * and tags each with this context; the database is kept for fetching chunked payloads.
     */
    public RuntimeHelper(EventDatabase owner, ArrayList secondary, TransportContext primary) {
        this.kind = 4;
        this.owner = owner;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * The main-looper Handler lets background work such as downloadFile post UI updates through
     * this helper.
     */
    public RuntimeHelper(Activity owner) {
        this.kind = 11;
        this.primary = new Handler(Looper.getMainLooper());
        this.owner = owner;
    }

    /**
     * Attribute helper; the TypedArray must be released with recycleAttributes once all reads are
     * done.
     */
    public RuntimeHelper(Context owner, TypedArray primary) {
        this.kind = 8;
        this.owner = owner;
        this.primary = primary;
    }

    /**
     * Returns lowercase hex SHA-256 digests of the package's signing certificates, or an empty set
     * when the info, the signing data or the signature array is null. On API 28 and up, a package
     * with several signers contributes all current signers, while a single signer contributes only
     * the last entry of its certificate history. Older releases read the legacy signatures field,
     * which needs the info fetched with GET_SIGNATURES.
     */
    public static HashSet getSignatureHashes(PackageInfo packageInfo) throws NoSuchAlgorithmException {
        HashSet hashes = new HashSet();
        if (packageInfo == null) {
            return hashes;
        }
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (packageInfo.signingInfo == null) {
                return hashes;
            }
            signatures = packageInfo.signingInfo.hasMultipleSigners() ? packageInfo.signingInfo.getApkContentsSigners() : packageInfo.signingInfo.getSigningCertificateHistory();
            if (!packageInfo.signingInfo.hasMultipleSigners() && signatures != null && signatures.length > 0) {
                signatures = new Signature[]{signatures[signatures.length - 1]};
            }
        } else {
            signatures = packageInfo.signatures;
        }
        if (signatures == null) {
            return hashes;
        }
        // One MessageDigest is reused because digest() resets it after each certificate, so the
        // hashes do not mix.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Signature signature : signatures) {
            hashes.add(toHex(digest.digest(signature.toByteArray())));
        }
        return hashes;
    }

    /**
     * Streams the URL body into destination in 64 KiB reads, with a 15 s connect and a 60 s read
     * timeout, and reports whole-percent progress. progress.service must be a RuntimeHelper
     * holding a Handler in primary, such as one built from an Activity, so that updates run on the
     * main thread while the copy runs elsewhere. HTTP or I/O failures propagate as IOException
     * after the streams are closed and the connection is dropped.
     */
    public static void downloadFile(String url, File destination, PageTextCallback progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        try {
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(destination);
                try {
                    long total = conn.getContentLengthLong();
                    byte[] buf = new byte[65536];
                    long done = 0L;
                    int last = -1;
                    while (true) {
                        int n = in.read(buf);
                        if (n <= 0) break;
                        out.write(buf, 0, n);
                        done += n;
                        // Example: 65536 bytes of a 200000-byte body gives 65536*100/200000 = 32.
                        // When the server sends no length, getContentLengthLong returns -1, the
                        // value stays 0 and a single 0 update is posted.
                        int pct = total > 0L ? (int) (done * 100L / total) : 0;
                        // Posting only when the percentage changes ties the number of main-thread
                        // messages to distinct percentages rather than to the number of reads.
                        if (pct != last) {
                            ((Handler) ((RuntimeHelper) progress.service).primary).post(new UiTask(pct, 2, (ProgressBar) progress.text, (TextView) progress.url));
                            last = pct;
                        }
                    }
                } catch (Throwable th) {
                    try {
                        out.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                out.close();
            } catch (Throwable th3) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            in.close();
        } finally {
            // The connection is released whether the copy succeeded or threw.
            conn.disconnect();
        }
    }

    /**
     * Reads the whole response body into memory with a 10 s connect and a 20 s read timeout; the
     * input stream is closed on success and on failure, and the connection is always disconnected.
     */
    public static byte[] downloadBytes(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        byte[] readStream;
        try {
            InputStream in = conn.getInputStream();
            try {
                readStream = VoiceClient.readStream(in);
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            in.close();
        } finally {
            conn.disconnect();
        }
        return readStream;
    }

    /**
     * Formats each byte as two lowercase hex digits, and negative bytes print as their unsigned
     * value. For example {0x0a, -1} becomes "0aff", and a 32-byte SHA-256 digest becomes 64
     * characters.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Attributes are resolved with no default style resource, so values come from the set, the
     * defStyleAttr theme attribute or the theme.
     */
    public static RuntimeHelper obtainAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new RuntimeHelper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Guard for code paths limited to API levels below 29; on 29 and above it throws instead of
     * returning.
     */
    public static void ensureLegacyApi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    public RuntimeHelper() {
        this.kind = 10;
        this.primary = "";
        this.secondary = new Rect();
    }

    /**
     * parentObject is a Cursor for kind 4 and an SQLiteDatabase for any other kind, and each
     * branch casts it that way.
     */
    @Override
    public Object processDatabase(Object parentObject) {
        switch (this.kind) {
            case 4: {
                // Expects columns in the order id, transport name, event millis, uptime millis,
                // encoding name, inline payload, code, inline flag. Every row becomes an event
                // that is tagged with primary and added to secondary, and null is returned.
                Cursor cursor = (Cursor) parentObject;
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventInternalBuilder builder = new EventInternalBuilder();
                    builder.autoMetadata = new HashMap();
                    String transportName = cursor.getString(1);
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    builder.transportName = transportName;
                    builder.eventMillis = cursor.getLong(2);
                    builder.uptimeMillis = cursor.getLong(3);
                    EncodedPayload payload;

                    // Inline rows hold the bytes in column 5; a null encoding name falls back to
                    // the store default.
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        payload = new EncodedPayload(encodingName == null ? EventDatabase.DEFAULT_ENCODING : new Encoding(encodingName), cursor.getBlob(5));
                    } else {
                        String encodingName = cursor.getString(4);
                        // Non-inline payloads are rebuilt from event_payloads rows ordered by
                        // sequence_num, which matches the 1-based chunk numbers written by the
                        // insert branch below.
                        payload = new EncodedPayload(encodingName == null ? EventDatabase.DEFAULT_ENCODING : new Encoding(encodingName),
                                (byte[]) EventDatabase.tryWithCursor(((EventDatabase) this.owner).getDb()
                                        .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), PayloadJoiner.JOIN_BYTES));
                    }
                    builder.encodedPayload = payload;
                    // A NULL code column leaves the builder's code unset instead of storing 0.
                    if (!cursor.isNull(6)) {
                        builder.code = cursor.getInt(6);
                    }
                    EventInternal event = builder.build();
                    PersistedEvent persisted = new PersistedEvent(eventId, (TransportContext) this.primary, event);
                    ((ArrayList) this.secondary).add(persisted);
                }

                return null;
            }

            default: {
                // Writes one event, meaning its context row if that is new, the event row, any
                // payload chunks and its metadata. Returns the new event row id, or -1 when the
                // database already uses at least maxStorageBytes, in which case nothing is
                // written.
                SQLiteDatabase database = (SQLiteDatabase) parentObject;
                EventDatabase store = (EventDatabase) this.owner;
                long pageCount = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                // Database size is page_size times page_count; for example, 4096-byte pages and
                // 256 pages give 1048576 bytes, which is compared with the configured limit.
                long usedBytes = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                StoreConfig config = store.config;
                Long result;
                if (usedBytes >= config.maxStorageBytes) {
                    result = -1L;
                } else {
                    TransportContext transportContext = (TransportContext) this.primary;
                    // Reuses an existing transport_contexts row for this context. Otherwise it
                    // inserts one with next_request_ms 0 and the priority as an integer, and that
                    // insert's row id links the event.
                    Long existingId = EventDatabase.findContextId(database, transportContext);
                    long contextId;
                    if (existingId != null) {
                        contextId = existingId;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("backend_name", transportContext.transportName);
                        values.put("priority", PriorityMapping.toInt(transportContext.priority));
                        values.put("next_request_ms", 0);
                        byte[] extras = transportContext.payload;
                        if (extras != null) {
                            // Base64.DEFAULT inserts line breaks into long output.
                            values.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                        }
                        contextId = database.insert("transport_contexts", null, values);
                    }
                    EventInternal event = (EventInternal) this.secondary;
                    EncodedPayload payload = event.encodedPayload;
                    byte[] bytes = payload.bytes;
                    int length = bytes.length;
                    int maxBlobBytes = config.maxBlobBytes;
                    // Payloads of up to maxBlobBytes go into the events row; larger ones leave an
                    // empty blob there and are split into event_payloads rows.
                    boolean inline = length <= maxBlobBytes;
                    ContentValues values = new ContentValues();
                    values.put("context_id", contextId);
                    values.put("transport_name", event.transportName);
                    values.put("timestamp_ms", event.eventMillis);
                    values.put("uptime_ms", event.uptimeMillis);
                    values.put("payload_encoding", payload.encoding.name);
                    values.put("code", event.code);
                    values.put("num_attempts", 0);
                    values.put("inline", inline);
                    values.put("payload", inline ? bytes : new byte[0]);
                    long insert = database.insert("events", null, values);
                    if (!inline) {
                        // Large payloads are stored in chunks of at most maxBlobBytes
                        int chunks = (int) Math.ceil((double) bytes.length / maxBlobBytes);
                        // Example with maxBlobBytes 1000 and a 2500-byte payload: ceil(2.5) gives
                        // 3 chunks covering bytes 0-999, 1000-1999 and 2000-2499, with sequence
                        // numbers 1, 2 and 3.
                        for (int i = 1; i <= chunks; i++) {
                            byte[] chunk = Arrays.copyOfRange(bytes, (i - 1) * maxBlobBytes, Math.min(i * maxBlobBytes, bytes.length));
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", insert);
                            chunkValues.put("sequence_num", i);
                            chunkValues.put("bytes", chunk);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }
                    // Each autoMetadata entry becomes one event_metadata row keyed by the event
                    // id; keys and values are cast to String.
                    for (Iterator iterator = Collections.unmodifiableMap(event.autoMetadata).entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ContentValues metadataValues = new ContentValues();
                        metadataValues.put("event_id", insert);
                        metadataValues.put("name", (String) entry.getKey());
                        metadataValues.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, metadataValues);
                    }
                    result = insert;
                }
                return result;
            }
        }
    }

    @Override
    public Object create() {
        // Each call builds new objects from the providers held in owner, primary and secondary:
        // kind 1 gives an EventRuntime and any other kind a JobInfoDispatcher.
        switch (this.kind) {
            case 1:
                return new EventRuntime(new ServiceFactory(6), new UptimeSource(6), (Scheduler) ((SchedulerProvider) this.owner).create(), (EventUploader) ((EventInternalBuilder) this.primary).create(), (WorkSetup) ((WorkSetupProvider) this.secondary).create());

            default:
                return new JobInfoDispatcher((Context) ((InstanceFactory) this.owner).instance, (EventStore) ((CachedProvider) this.primary).get(), (JobConfig) ((ConfigProvider) this.secondary).create());
        }
    }

    /**
     * Stores the event in secondary under the context in primary, using the scheduler in owner and
     * its store, then asks the work scheduler to schedule that context.
     */
    @Override
    public Object storeEvent() {
        EventScheduler scheduler = (EventScheduler) this.owner;
        EventDatabase store = (EventDatabase) scheduler.eventStore;
        TransportContext transportContext = (TransportContext) this.primary;
        EventInternal event = (EventInternal) this.secondary;
        Log.d("TransportRuntime.SQLiteEventStore", "Storing event with priority=" + transportContext.priority + ", name=" + event.transportName + " for destination " + transportContext.transportName);
        // The kind 5 helper selects the write branch of processDatabase; its row id is -1 when
        // storage is full.
        Long rowId = (Long) store.inTransaction(new RuntimeHelper(store, transportContext, event, 5));
        // Unboxing throws NullPointerException if the write returned null. The id itself is not
        // used, and the scheduling below happens even for -1.
        rowId.longValue();
        scheduler.workScheduler.schedule(transportContext, 1, false);
        return null;
    }

    /**
     * Prefers loading the colour state list through ResourceLoader by resource id. It falls back
     * to the TypedArray when the attribute is unset, holds no reference, or loading returns null.
     */
    public ColorStateList resolveColorStateList(int index) {
        TypedArray typedArray = (TypedArray) this.primary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList fromResource = ResourceLoader.getColorStateList((Context) this.owner, resourceId);
                if (fromResource != null) {
                    return fromResource;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Unlike the colour variant, a non-zero resource id returns ResourceLoader's result directly,
     * even null, with no fallback to the TypedArray.
     */
    public Drawable resolveDrawable(int index) {
        TypedArray typedArray = (TypedArray) this.primary;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return ResourceLoader.getDrawable((Context) this.owner, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Returns the loaded typeface at once and also posts onRetrieved to the main looper; on
     * failure it calls onFailed and returns null. A zero resource id or a restricted context
     * returns null with no callback. Loaded typefaces are cached under a key built from resources,
     * id, path, asset cookie and style.
     */
    public Typeface resolveFont(int index, int style, FontCallback retrieveCallback) {
        TypedArray typedArray = (TypedArray) this.primary;
        int resourceId = typedArray.getResourceId(index, 0);
        if (resourceId != 0) {
            // The TypedValue is created once and then reused across calls through secondary.
            if (this.secondary == null) {
                this.secondary = new TypedValue();
            }
            TypedValue typedValue = (TypedValue) this.secondary;
            Context context = (Context) this.owner;
            if (context.isRestricted()) {
                return null;
            }
            Resources resources = context.getResources();
            resources.getValue(resourceId, typedValue, true);
            CharSequence fontPath = typedValue.string;
            if (fontPath == null) {
                // A resource without a string value cannot name a font file, so it is reported
                // with its name and hex id.
                throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(resourceId) + "\" (" + Integer.toHexString(resourceId) + ") is not a Font: " + typedValue);
            }
            String path = fontPath.toString();
            // Only paths under res/ are loaded; any other path calls onFailed and returns null.
            if (path.startsWith("res/")) {
                int cookie = typedValue.assetCookie;
                LruStore typefaceCache = TypefaceLoader.cache;
                Typeface typeface = (Typeface) typefaceCache.get(TypefaceLoader.cacheKey(resources, resourceId, path, cookie, style));
                if (typeface == null) {
                    try {
                        // Font-family XML is parsed and handed to createFromFamily along with the
                        // callback; this branch neither caches nor posts anything itself.
                        if (path.toLowerCase().endsWith(".xml")) {
                            FontFamilyEntry family = FontXmlParser.parse(resources.getXml(resourceId), resources);
                            if (family == null) {
                                Log.e("ResourcesCompat", "Failed to find font-family tag");
                                retrieveCallback.onFailed();
                                return null;
                            }
                            return TypefaceLoader.createFromFamily(context, family, resources, resourceId, path, typedValue.assetCookie, style, retrieveCallback);
                        }
                        int fileCookie = typedValue.assetCookie;
                        Typeface loaded = TypefaceLoader.impl.createFromFile(context, resources, resourceId, path, style);
                        if (loaded != null) {
                            typefaceCache.put(TypefaceLoader.cacheKey(resources, resourceId, path, fileCookie, style), loaded);
                        }
                        if (loaded != null) {
                            // The callback is posted rather than called directly, so it runs on
                            // the main thread after this method has returned.
                            new Handler(Looper.getMainLooper()).post(() -> retrieveCallback.onRetrieved(loaded));
                            return loaded;
                        }
                        retrieveCallback.onFailed();
                        return null;
                    } catch (IOException readError) {
                        Log.e("ResourcesCompat", "Failed to read xml resource " + path, readError);
                    } catch (XmlPullParserException parseError) {
                        Log.e("ResourcesCompat", "Failed to parse xml resource " + path, parseError);
                    }
                    // Reached only after a read or parse exception has been logged.
                    retrieveCallback.onFailed();
                    return null;
                }
                new Handler(Looper.getMainLooper()).post(() -> retrieveCallback.onRetrieved(typeface));
                return typeface;
            }
            retrieveCallback.onFailed();
        }
        return null;
    }

    /**
     * owner is the set of supported encodings, primary the base context and secondary the runtime;
     * an unsupported encoding throws IllegalArgumentException that lists the set.
     */
    public EventSender createEncoder(Encoding encoding, Transformer encoderFunction) {
        Set set = (Set) this.owner;
        if (set.contains(encoding)) {
            return new EventSender((TransportContext) this.primary, encoding, encoderFunction, (EventRuntime) this.secondary);
        }
        throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, set));
    }

    public void showErrorDialog(String title, String message) {
        Activity activity = (Activity) this.owner;
        // No dialog is built for an Activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Đóng", null)
                .show();
    }

    /**
     * On API 26 and up, without permission to request installs, the file is kept in secondary and
     * a prompt whose positive button receives this helper is shown instead. Otherwise the APK is
     * opened with the system installer.
     */
    public void showInstallPrompt(File file) {
        boolean proceed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = (Activity) this.owner;
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                proceed = false;
            }
        }
        if (!proceed) {
            this.secondary = file;
            new AlertDialog.Builder((Activity) this.owner)
                    .setTitle("Cho phép Sampleco Speaker cài bản cập nhật")
                    .setMessage("Bật “Cho phép từ nguồn này” cho Sampleco Speaker ở màn hình tiếp theo, rồi quay lại để cài tiếp.")
                    .setPositiveButton("Mở cài đặt", new DialogClickListener(2, this))
                    .setNegativeButton("Để sau", null)
                    .show();
            return;
        }
        Activity activity = (Activity) this.owner;
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The URI uses the package name plus .updates as its authority and the encoded file name,
        // so a provider must serve the file under that authority. FLAG_GRANT_READ_URI_PERMISSION
        // lets the installer read it.
        Uri uri = Uri.parse("content://" + activity.getPackageName() + ".updates/" + Uri.encode(file.getName()));
        Intent intent = viewIntent
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            showErrorDialog("Không mở được trình cài đặt", e.getMessage());
        }
    }

    /**
     * Call this once after the reads; the TypedArray must not be used afterwards.
     */
    public void recycleAttributes() {
        TypedArray typedArray = (TypedArray) this.primary;
        typedArray.recycle();
    }

    /**
     * Returns null when the APK passes every check, or else a short message for the first check
     * that fails. The order is: SHA-256 present and matching, release signature valid, archive
     * parseable, same package name, and same signing certificates as the installed app. Reading
     * the file or looking up the installed package can throw instead.
     */
    public String verifyUpdatePackage(File apkFile, JSONObject manifest) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream inputStream = new FileInputStream(apkFile)) {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        }
        String actualHex = toHex(digest.digest());
        // optString gives an empty string when the key is missing, which is reported as a missing
        // hash.
        String expected = manifest.optString("sha256").trim().toLowerCase();
        if (expected.isEmpty()) {
            return "thiếu mã băm SHA-256";
        }

        // Try matching as a hex string first
        boolean matched = expected.equals(actualHex);
        if (!matched) {
            // Otherwise compare against the lowercased Base64 (no wrap) form of the digest
            int len = actualHex.length() / 2;
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = (byte) Integer.parseInt(actualHex.substring(2 * i, 2 * i + 2), 16);
            }
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

            // Because expected was lowercased, the Base64 form is lowercased too before the
            // comparison.
            matched = expected.equals(base64.toLowerCase());
        }
        if (!matched) return "mã băm SHA-256 không khớp";
        // The signed text joins fixed prefixes with the version, the build and the manifest's
        // sha256 exactly as written, not trimmed or lowercased; optInt yields 0 when build is
        // missing.
        String message = "voice|android|" + manifest.optString("version") + "|" + manifest.optInt("build") + "|" + manifest.optString("sha256");
        boolean ok;
        // Any failure while decoding or verifying, such as malformed Base64 or a signature of the
        // wrong length, counts as an invalid signature.
        try {
            byte[] pub = Base64.decode("607cY40+XAELIGNJrH7hA5GrQ+w9Gro9JZi/svRhjrU=", Base64.DEFAULT);
            byte[] sig = Base64.decode(manifest.optString("signature"), Base64.DEFAULT);
            EdDSAParameterSpec curve = EdDSANamedCurveTable.getByName("Ed25519");
            EdDSAPublicKeySpec spec = new EdDSAPublicKeySpec(pub, curve);
            EdDSAPublicKey pubKey = new EdDSAPublicKey(spec);
            java.security.Signature sign = new EdDSAEngine(MessageDigest.getInstance(curve.getHashAlgorithm()));
            sign.initVerify(pubKey);
            sign.update(message.getBytes(StandardCharsets.UTF_8));
            ok = sign.verify(sig);

        } catch (Exception ignored) {
            ok = false;
        }
        if (!ok) return "chữ ký bản phát hành không hợp lệ";
        Activity activity = (Activity) this.owner;
        PackageManager pm = activity.getPackageManager();
        // The archive's signing data is requested with the flag that matches the API level, so
        // getSignatureHashes finds it in the field it reads.
        PackageInfo update = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES)
                : pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (update == null) return "gói APK hỏng";
        if (!activity.getPackageName().equals(update.packageName)) return "sai tên gói ứng dụng";
        PackageInfo current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                : pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        HashSet<String> currentSignatures = getSignatureHashes(current);
        HashSet<String> updateSignatures = getSignatureHashes(update);
        // An empty set on either side is rejected, so packages without readable signing data never
        // match; otherwise the two digest sets must be equal.
        if (currentSignatures.isEmpty() || updateSignatures.isEmpty() || !currentSignatures.equals(updateSignatures))
            return "chứng chỉ ký APK khác chứng chỉ của Sampleco";
        return null;
    }
}
