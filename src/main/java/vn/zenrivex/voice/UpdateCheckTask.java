/*
 * Checks for a newer build. It downloads the update manifest as UTF-8 JSON, compares its build
 * number with the installed versionCode and posts the offer or a message through the handler held
 * in manager.primary. Every dialog goes through handler.post; run() never shows one directly.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.transport.RuntimeHelper;

/** Fetches the update manifest and offers a newer build. Only a manual check reports "no update" or a failure. */
public final class UpdateCheckTask implements Runnable {
    public final RuntimeHelper manager;
    public final boolean manual;

    public UpdateCheckTask(RuntimeHelper manager, boolean manual) {
        this.manager = manager;
        this.manual = manual;
    }

    @Override
    public final void run() {
        RuntimeHelper m = manager;
        Handler handler = (Handler) m.primary;
        try {
            JSONObject manifest = new JSONObject(new String(
                    RuntimeHelper.downloadBytes("https://app.vendor.example/voice/update.json"),
                    StandardCharsets.UTF_8));
            Activity activity = (Activity) m.owner;
            PackageInfo installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // optInt reads a missing or non-numeric build as 0, so such a manifest never counts as
            // newer than an installed versionCode of 0 or more; with build 42 and versionCode 41
            // the offer is posted.
            if (manifest.optInt("build") > installed.versionCode) {
                handler.post(new TaskRunnable(m, manifest, manifest, 2));
            } else if (manual) {
                handler.post(() -> m.showErrorDialog("Không có bản cập nhật",
                        "PNe Voice " + installed.versionName + " là bản mới nhất."));
            }
        } catch (Exception e) {
            // A failed download, unparsable JSON and a failed package lookup all land here, and an
            // automatic check stays silent.
            if (manual) {
                handler.post(() -> m.showErrorDialog("Không kiểm tra được cập nhật",
                        "Vui lòng kiểm tra kết nối rồi thử lại."));
            }
        }
    }
}
