/*
 * Runs one setup-screen job chosen by mode. Mode 0 refreshes permission state, and mode 2 sets a
 * fallback footer text. Mode 1 fetches the license status, and any other mode fetches the voice
 * list. Both fetch modes post their result back through the activity's main handler rather than
 * touching views themselves, and a failed voice fetch posts a mode 2 task.
 */
package vn.zenrivex.voice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.transport.VoiceClient;

/** Runnables posted by ReaderSetupActivity. */
public final class SetupTask implements Runnable {
    public final int mode;
    public final ReaderSetupActivity activity;

    public SetupTask(ReaderSetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ReaderSetupActivity act = activity;
        switch (mode) {
            case 0: {
                act.refreshPermissionState();
                break;
            }
            case 1: {
                // This default message is kept when a failure is not a CodedIOException.
                String msg = "Chưa kiểm tra được (cần Internet).";
                boolean licensed;
                try {
                    JSONObject st = new VoiceClient(act, 4).status();
                    // A status without an "ok" field counts as licensed.
                    licensed = st.optBoolean("ok", true);
                    msg = ReaderSetupActivity.describeLicense(st);
                } catch (CodedIOException ce) {
                    // The coded error's own message is shown, followed by a hint to enter a token.
                    msg = ce.getMessage() + ". Bấm “Nhập token” ở màn hình chính Northwind Voice hoặc nhập token bên dưới.";
                    licensed = false;
                } catch (Exception e) {
                    licensed = false;
                }
                act.mainHandler.post(new LicenseStatusRunnable(act, msg, licensed));
                break;
            }
            case 2: {
                act.footerView.setText("Chưa tải được danh sách giọng (cần Internet). Bong bóng sẽ dùng giọng mặc định của máy chủ.");
                break;
            }
            default: {
                try {
                    byte[] body = new VoiceClient(act, 4).sendRequest("GET", "/api/v1/voice/voices", null, null);
                    JSONArray list;
                    try { list = new JSONArray(new String(body, StandardCharsets.UTF_8)); }
                    catch (Exception je) { throw new IOException("Dữ liệu giọng đọc không hợp lệ"); }
                    act.mainHandler.post(new UiRunnable(2, act, list));
                } catch (Exception e) {
                    // Any failure falls back to mode 2, which tells the user the server's default
                    // voice will be used.
                    act.mainHandler.post(new SetupTask(act, 2));
                }
                break;
            }
        }
    }
}
