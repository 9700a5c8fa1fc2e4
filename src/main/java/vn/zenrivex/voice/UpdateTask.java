/*
 * Runs one of three jobs chosen by the constructor, storing its arguments in shared Object fields
 * whose meaning depends on mode. Mode 0 picks a page-text or screenshot read for the service. Mode
 * 1 downloads and verifies an update package, then posts a mode 2 task to the main handler. Mode 2
 * dismisses the progress dialog and either deletes the package, reports it and warns the user, or
 * reports success and shows the install prompt. Mode 1 therefore creates mode 2 and passes on the
 * same dialog, package file and manifest.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

import app.transport.RuntimeHelper;

/** Runnable for the service's page read and for the self-update download and verification steps. */
public final class UpdateTask implements Runnable {
    /**
     * Decides how run casts the five Object fields; each constructor shows which field holds what.
     */
    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object payload;
    public final Object second;
    public final Object third;

    /** Page read in the service: whole page text if it is long enough, else the on-screen read. */
    public UpdateTask(PneReaderService svc, String pageText, int[] bounds, int[] focus, String pageUrl) {
        this.mode = 0;
        this.owner = svc; this.payload = pageText; this.second = bounds; this.third = focus; this.first = pageUrl;
    }

    /** Background download of the update package with progress. */
    public UpdateTask(RuntimeHelper self, JSONObject manifest, ProgressBar bar, TextView status,
                      AlertDialog dlg) {
        this.mode = 1;
        this.owner = self; this.payload = manifest; this.first = bar; this.second = status; this.third = dlg;
    }

    /** Finish step run on the main thread after download. */
    public UpdateTask(RuntimeHelper self, AlertDialog dlg, String verifyError, File pkg,
                      JSONObject manifest) {
        this.mode = 2;
        this.owner = self; this.first = dlg; this.payload = verifyError; this.second = pkg; this.third = manifest;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                PneReaderService svc = (PneReaderService) owner;
                // Clears the busy flag before starting the read.
                svc.busy = false;
                String pageText = (String) payload;
                int[] bounds = (int[]) second, focus = (int[]) third;
                // Page text of at least 200 characters is compared with the screen; 150 characters
                // goes straight to the screenshot path instead.
                if (pageText != null && pageText.length() >= 200) {
                    svc.safeRead(bounds, focus, false, new PageTextCallback(svc, pageText, (String) first));
                } else {
                    svc.safeRead(bounds, focus, false, new ScreenshotOcrCallback(1, svc, bounds));
                }
                return;
            }
            case 1: {
                ProgressBar bar = (ProgressBar) first;
                TextView status = (TextView) second;
                AlertDialog dlg = (AlertDialog) third;
                RuntimeHelper self = (RuntimeHelper) owner;
                Handler mainHandler = (Handler) self.primary;
                File dir = new File(((Activity) self.owner).getCacheDir(), "updates");
                // Every file already in the updates cache folder is deleted first, so only the new
                // package is left; failed deletes are ignored.
                dir.mkdirs();
                File[] olds = dir.listFiles();
                if (olds != null) for (File old : olds) old.delete();
                JSONObject manifest = (JSONObject) payload;
                // The file is named after the manifest's build number, which optInt reads as 0
                // when it is missing.
                File pkg = new File(dir, "pnevoice-" + manifest.optInt("build") + ".apk");
                String verifyError;
                try {
                    String url = manifest.optString("url");
                    // A relative path is resolved against a fixed host, and any URL that is still
                    // not https throws SecurityException before a download starts.
                    if (url.startsWith("/")) url = "https://app.vendor.example" + url;
                    if (!url.startsWith("https://")) throw new SecurityException("đường dẫn tải không an toàn");
                    RuntimeHelper.downloadFile(url, pkg, new PageTextCallback(self, bar, status));
                    // A null result means the package passed; mode 2 treats any non-null text as a
                    // failed check.
                    verifyError = self.verifyUpdatePackage(pkg, manifest);
                } catch (SecurityException se) {
                    // An unsafe URL takes the same path as a failed check: the package is deleted,
                    // a tamper report is sent, and the warning dialog is shown.
                    verifyError = se.getMessage();
                } catch (Exception ex) {
                    // Other errors, such as a failed download, skip mode 2 and post UiRunnable 4
                    // with the dialog instead.
                    mainHandler.post(new UiRunnable(4, self, dlg));
                    return;
                }
                // The result is posted to the main handler because mode 2 dismisses and shows
                // dialogs.
                mainHandler.post(new UpdateTask(self, dlg, verifyError, pkg, manifest));
                return;
            }
            default: {
                RuntimeHelper self = (RuntimeHelper) owner;
                ((AlertDialog) first).dismiss();
                File pkg = (File) second;
                JSONObject manifest = (JSONObject) third;
                String verifyError = (String) payload;
                if (verifyError != null) {
                    // The rejected package is deleted before the report and the warning, so it
                    // cannot be installed from the cache.
                    pkg.delete();
                    String ver = manifest.optString("version");
                    // The report is sent on its own thread, while the warning dialog shows at once
                    // on the main thread.
                    new Thread(new StatusTask(self, "tamper_alert", ver, verifyError, 1)).start();
                    new AlertDialog.Builder((Activity) self.owner)
                            .setTitle("⚠ Cảnh báo an ninh – đã hủy cập nhật")
                            .setMessage("Gói cập nhật không đúng chữ ký số của Northwind (" + verifyError + "). "
                                    + "Gói đã bị xóa và sự việc đã được báo về Northwind để kiểm tra mã nguồn, "
                                    + "chống gói bị chỉnh sửa hoặc cài mã độc.\n\n"
                                    + "Vui lòng không cài Northwind Voice từ nguồn khác ngoài vendor.example.")
                            .setPositiveButton("Đã hiểu", null).show();
                } else {
                    String ver = manifest.optString("version");
                    // The success report also runs on a separate thread before the install prompt.
                    new Thread(new StatusTask(self, "verified", ver, "sha256+sig+cert ok", 1)).start();
                    self.showInstallPrompt(pkg);
                }
                return;
            }
        }
    }
}
