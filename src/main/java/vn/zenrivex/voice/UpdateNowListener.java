/*
 * Swaps the offer for a progress dialog titled with the manifest's version, then starts the
 * download. A vertical box holds a horizontal progress bar and a status label. The bar, the label
 * and the shown dialog are handed to an UpdateTask run on a new thread.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import app.transport.RuntimeHelper;

/** "Cập nhật ngay": shows the download progress and starts the download. */
public final class UpdateNowListener implements DialogInterface.OnClickListener {
    public final RuntimeHelper manager;
    public final JSONObject manifest;

    public UpdateNowListener(RuntimeHelper manager, JSONObject manifest) {
        this.manager = manager;
        this.manifest = manifest;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = (Activity) manager.owner;
        // This is 20 dp converted to pixels and truncated; at density 2.75 it gives 55 px on every
        // side.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // A 0 to 100 scale, so progress values read as percentages like the 0% in the status text.
        bar.setMax(100);
        TextView status = new TextView(activity);
        status.setText("Đang tải… 0%");
        box.addView(bar);
        box.addView(status);
        // Not cancelable: UpdateTask dismisses it when the download ends.
        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle("Đang tải bản cập nhật " + manifest.optString("version"))
                .setView(box)
                .setCancelable(false)
                .show();
        new Thread(new UpdateTask(manager, manifest, bar, status, dlg)).start();
    }
}
