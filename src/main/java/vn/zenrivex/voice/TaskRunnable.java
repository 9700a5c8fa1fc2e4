/*
 * Runs one of three queued jobs chosen by kind, with target, first and second cast per job: saving
 * through MainActivity.Bridge, starting a read of a selected region, or offering an update in a
 * dialog.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.app.AlertDialog;

import app.transport.RuntimeHelper;

import org.json.JSONObject;

// Runnable gộp; {@code kind} chọn việc:
//  0 — MainActivity.Bridge#invokeSave
//  1 — đọc chữ trong vùng đã khoanh chọn
//  2 — hỏi cài bản cập nhật
public final class TaskRunnable implements Runnable {
    public final int kind;
    /**
     * Kind 1 expects first as an int[] region and second as an optional int[]; kind 2 expects
     * first as the update info and second as the object holding the mandatory flag.
     */
    public final Object target, first, second;

    /** {@code kind}: 0=save, 1=ocrCrop, 2=confirm. */
    public TaskRunnable(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: MainActivity.Bridge.invokeSave((MainActivity.Bridge) target, (String) first, (String) second); return;
            case 1: {
                PneReaderService svc = ((SelectionOverlayView) target).overlay.readerService;
                int[] secondRect = (int[]) second;
                // The first argument is true only when a second region is given.
                svc.startReading(secondRect != null, (int[]) first, secondRect);
                return;
            }
            default: {
                RuntimeHelper manager = (RuntimeHelper) target;
                // optBoolean gives false when the key is missing, so an update counts as optional
                // unless it is flagged.
                boolean mandatory = ((JSONObject) second).optBoolean("mandatory");
                Activity activity = (Activity) manager.owner;
                if (!activity.isFinishing()) {
                    JSONObject info = (JSONObject) first;
                    // Missing or blank notes fall back to the stock description; for example, "  "
                    // trims to empty.
                    String notes = info.optString("notes", "").trim();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("Có bản Acme Reader mới " + info.optString("version"))
                        .setMessage((notes.isEmpty()
                            ? "Bản cập nhật cải thiện tính năng và độ ổn định."
                            : notes)
                            .concat("\n\nGói cập nhật được kiểm tra chữ ký Acme trước khi cài."))
                        .setPositiveButton("Cập nhật ngay", new UpdateNowListener(manager, info))
                        .setCancelable(!mandatory);
                    // Bản bắt buộc thì không cho hoãn.
                    if (!mandatory) builder.setNegativeButton("Để sau", null);
                    builder.show();
                }
                return;
            }
        }
    }
}
