/*
 * Runs one setup-screen button action chosen by the code given at construction. Codes 0 to 4 close
 * the screen, toggle the bubble, open accessibility settings, open app details, or confirm
 * clearing learned data. Any other code starts an update check on a new thread.
 */
package vn.zenrivex.voice;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

/** Click handlers of the setup screen. */
public final class SetupClickListener implements View.OnClickListener {
    public final int action;
    public final ReaderSetupActivity activity;

    public SetupClickListener(ReaderSetupActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        ReaderSetupActivity a = this.activity;
        switch (this.action) {
            case 0: { a.finish(); break; }
            case 1: {
                // The bubble is toggled only when the service is enabled and has a live instance;
                // otherwise the user is sent to accessibility settings.
                if (!PneReaderService.isServiceEnabled(a) || PneReaderService.instance == null) {
                    a.openAccessibilitySettings();
                } else {
                    final boolean newState = !PneReaderService.isBubbleReady();
                    PneReaderService.setBubbleEnabled(a, newState);
                    if (newState) {
                        Toast.makeText(a, "Đã bật bong bóng – chạm vào bong bóng để đọc", Toast.LENGTH_SHORT).show();
                        // Turning the bubble on also sends the setup screen to the back; turning
                        // it off keeps it in front.
                        a.moveTaskToBack(true);
                    }
                    // After 300 ms, SetupTask mode 0 re-reads the permission state, so the screen
                    // reflects the toggle either way.
                    a.mainHandler.postDelayed(new SetupTask(a, 0), 300L);
                }
                break;
            }
            case 2: {
                a.openAccessibilitySettings();
                break;
            }
            case 3: {
                a.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + a.getPackageName())));
                break;
            }
            case 4: {
                new AlertDialog.Builder(a).setTitle("Xóa dữ liệu đã học?")
                        .setMessage("Bong bóng sẽ học lại giao diện các ứng dụng sau vài lần đọc.")
                        .setPositiveButton("Xóa", new DialogClickListener(0, a)).setNegativeButton("Hủy", null).show();
                break;
            }
            default: {
                // The check runs on a new thread rather than on the UI thread.
                new Thread(new UpdateCheckTask(a.updateInstaller, true)).start();
                break;
            }
        }
    }
}
