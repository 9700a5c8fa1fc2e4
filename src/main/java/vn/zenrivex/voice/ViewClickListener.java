/*
 * Checks the typed token, saves it under "token" in the voice preferences and starts a SetupTask
 * of kind 1 on a new thread. A rejected token only shows a toast and changes nothing.
 */
package vn.zenrivex.voice;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** Kind 1: the setup screen's token activation. */
public final class ViewClickListener implements View.OnClickListener {
    public final ReaderSetupActivity activity;
    public final EditText input;

    public ViewClickListener(int kind, ReaderSetupActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        ReaderSetupActivity a = activity;
        // The token is trimmed first, so surrounding spaces don't count toward the 8 to 200
        // length; toLowerCase makes an upper-case hex string of 32 to 64 characters fail too.
        String token = input.getText().toString().trim();
        // The same rule as the bridge's sync: 8 to 200 of [A-Za-z0-9._-], and not a device id.
        if (token.length() < 8 || token.length() > 200 || !token.matches("[A-Za-z0-9._\\-]+")
                || token.toLowerCase().matches("[a-f0-9]{32,64}")) {
            Toast.makeText(a, "Token không hợp lệ", Toast.LENGTH_SHORT).show();
            return;
        }
        VoicePrefs.prefs(a).edit().putString("token", token).apply();
        Toast.makeText(a, "Đã lưu token – đang kiểm tra bản quyền…", Toast.LENGTH_SHORT).show();
        new Thread(new SetupTask(a, 1)).start();
    }
}
