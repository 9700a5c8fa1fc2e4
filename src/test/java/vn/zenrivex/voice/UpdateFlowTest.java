/*
 * Robolectric tests cover the in-app update flow: the prompt dialog, the download with its
 * progress dialog and package verification, the install-permission detour, and the content
 * provider that serves downloaded packages. noAutomaticCheck() stamps the last-check time before
 * each test so launching MainActivity does not start its own check, and checkNow() clears earlier
 * dialogs, clicks the update button and waits for the result dialog. Server steps use the voice
 * server stub, and TaskRunnable is run directly to show a prompt for a hand-built manifest without
 * a network round trip.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.zenrivex.voice.MainActivityTest.await;
import static vn.zenrivex.voice.ReaderSetupActivityTest.confirm;
import static vn.zenrivex.voice.ReaderSetupActivityTest.title;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.transport.RuntimeHelper;
import stubserver.VoiceServerStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * Download address placed in a hand-built manifest when the update is offered again.
     */
    static final String APK = "https://app.vendor.example/voice/pnevoice-303.apk";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noAutomaticCheck() {
        // A last-check time of now stops the activity from checking on launch, so only checkNow()
        // produces dialogs.
        VoicePrefs.prefs(app).edit().putLong("upd_last", System.currentTimeMillis()).apply();
    }

    MainActivity checkNow() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup so the wait below only sees the dialog from this click.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.updateButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return a;
    }

    @Test
    public void promptShowsVersionNotesAndLaterWhenOptional() throws Exception {
        VoiceServerStub.start();
        MainActivity a = checkNow();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(title().endsWith(" 3.0.3"));
        assertTrue(shadowOf(d).getMessage().toString().startsWith("Sửa lỗi và cải thiện tốc độ đọc."));
        // An optional update offers a negative later button; a manifest marked mandatory produces
        // a dialog that cannot be cancelled.
        assertEquals("Để sau", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        JSONObject must = new JSONObject().put("version", "9.0").put("build", 900).put("mandatory", true);
        new TaskRunnable(a.updater, must, must, 2).run();
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        // Setting the installed versionCode to 303, the offered build, makes the next check report
        // no update; with the stub stopped it reports failure.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 303;
        checkNow();
        assertEquals("Không có bản cập nhật", title());
        VoiceServerStub.stop();
        checkNow();
        assertEquals("Không kiểm tra được cập nhật", title());
    }

    @Test
    public void updateNowDownloadsVerifiesAndReportsTamper() throws Exception {
        VoiceServerStub.start();
        // The stub's server thread also touches events, so it is cleared under its lock.
        synchronized (VoiceServerStub.events) {
            VoiceServerStub.events.clear();
        }
        MainActivity a = checkNow();
        // Accepting the prompt starts the download, which ends in a warning dialog whose title
        // starts with ⚠.
        confirm();
        await(() -> title().startsWith("⚠"));
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The progress dialog is the one shown just before the warning; it cannot be cancelled and
        // was left at 100%.
        AlertDialog progress = (AlertDialog) shown.get(shown.size() - 2);
        assertFalse(shadowOf(progress).isCancelable());
        ViewGroup box = (ViewGroup) shadowOf(progress).getView();
        assertEquals(100, ((ProgressBar) box.getChildAt(0)).getProgress());
        assertEquals("Đang tải… 100%", ((TextView) box.getChildAt(1)).getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("chữ ký bản phát hành không hợp lệ"));
        // A package failing verification is deleted and reported to the server as a tamper_alert
        // naming the version.
        assertFalse(new File(a.getCacheDir(), "updates/pnevoice-303.apk").exists());
        await(() -> !VoiceServerStub.events.isEmpty());
        JSONObject event = VoiceServerStub.events.get(0);
        assertEquals("tamper_alert", event.getString("event"));
        assertEquals("3.0.3", event.getString("version"));
        // Without the update host the download fails.
        VoiceServerStub.stop();
        JSONObject m = new JSONObject().put("version", "3.0.3").put("build", 303).put("url", APK);
        // Offered again with an explicit URL while the stub is down, accepting ends in the
        // download-failed dialog.
        new TaskRunnable(a.updater, m, m, 2).run();
        confirm();
        await(() -> title().equals("Tải bản cập nhật không thành công"));
    }

    @Test
    public void installAsksPermissionThenOpensPackageThroughProvider() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeHelper updater = c.get().updater;
        byte[] bytes = {1, 2, 3};
        File apk = new File(app.getCacheDir(), "updates/pnevoice-303.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes);
        // Without install permission, confirming opens the unknown-sources settings for this app
        // and parks the file in updater.secondary.
        updater.showInstallPrompt(apk);
        confirm();
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:vn.zenrivex.voice", settings.getDataString());
        assertSame(apk, updater.secondary);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is granted, resuming picks up the parked file, clears it and starts
        // the install intent.
        c.pause().resume();
        Intent install = shadowOf(c.get()).getNextStartedActivity();
        assertNull(updater.secondary);
        // The package goes out as a content URI from the updates provider with read access
        // granted, and reading it back yields the same bytes.
        assertEquals("content://vn.zenrivex.voice.updates/pnevoice-303.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void providerServesUpdatesReadOnly() throws Exception {
        File dir = new File(app.getCacheDir(), "updates");
        dir.mkdirs();
        Files.write(new File(dir, "p.apk").toPath(), new byte[] {1, 2, 3});
        // A file outside the updates folder, which the provider must not reach.
        Files.write(new File(app.getCacheDir(), "secret").toPath(), new byte[] {4});
        ContentResolver r = app.getContentResolver();
        Uri p = Uri.parse("content://vn.zenrivex.voice.updates/p.apk");
        // A query returns one row of name and size: p.apk, 3 bytes.
        try (Cursor cur = r.query(p, null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals("p.apk", cur.getString(0));
            assertEquals(3, cur.getLong(1));
        }
        // Opening for writing fails with FileNotFoundException, so the provider only serves reads.
        assertThrows(FileNotFoundException.class, () -> r.openOutputStream(p));
        // An encoded ../ path, a name starting with .., and a missing file each give a null
        // cursor.
        for (String bad : new String[] {Uri.encode("../secret"), "..secret", "missing.apk"}) {
            assertNull(r.query(Uri.parse("content://vn.zenrivex.voice.updates/" + bad), null, null, null, null));
        }
    }

    @Test
    public void verifyChecksHashBeforeSignatureBeforePackage() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        File f = new File(app.getCacheDir(), "x.apk");
        Files.write(f.toPath(), "not an apk".getBytes());
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("not an apk".getBytes());
        JSONObject m = new JSONObject().put("version", "3.0.3").put("build", 303).put("signature", "AAAA");
        // Checks run in order: missing sha256, then a mismatch with 00, then the signature; a
        // correct hash in upper-case hex or in Base64 passes, so the signature check is reached
        // and fails.
        assertEquals("thiếu mã băm SHA-256", a.updater.verifyUpdatePackage(f, m));
        assertEquals("mã băm SHA-256 không khớp", a.updater.verifyUpdatePackage(f, m.put("sha256", "00")));
        String badSignature = "chữ ký bản phát hành không hợp lệ";
        m.put("sha256", RuntimeHelper.toHex(sha).toUpperCase());
        assertEquals(badSignature, a.updater.verifyUpdatePackage(f, m));
        m.put("sha256", Base64.encodeToString(sha, Base64.NO_WRAP));
        assertEquals(badSignature, a.updater.verifyUpdatePackage(f, m));
    }
}
