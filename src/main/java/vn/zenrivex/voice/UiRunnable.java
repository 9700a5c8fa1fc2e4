package vn.zenrivex.voice;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import app.transport.RuntimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

// Runnable gộp; {@code kind} chọn việc:
//  0 — MainActivity.Bridge#invokeToast
//  1 — chụp tiếp để đọc liên tục sau khi cuộn
//  2 — đổ danh sách giọng vào màn cài đặt (ReaderSetupActivity)
//  3 — đẩy câu kế của UtteranceListener
//  4 — báo lỗi tải cập nhật (RuntimeHelper)
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target, arg;

    public UiRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Kind 4 and any other value fall through to the update-error case.
     */
    @Override public final void run() {
        switch (kind) {
            case 0: MainActivity.Bridge.invokeToast((MainActivity.Bridge) target, (String) arg); return;
            case 1: {
                PneReaderService svc = (PneReaderService) target;
                // Chỉ chụp tiếp khi vẫn bật đọc liên tục và trình đọc chưa dừng.
                if (svc.continuous && svc.speaker != null && svc.speaker.state != SpeechPlayer.IDLE) {
                    // Kind 2 keeps the scroll-and-read loop going, and the node is the one that
                    // will be scrolled next.
                    svc.safeRead(null, null, true, new ScreenshotOcrCallback(2, svc, (AccessibilityNodeInfo) arg));
                }
                return;
            }
            case 2: {
                ReaderSetupActivity activity = (ReaderSetupActivity) target;
                activity.voicesLoaded = true;
                // Clears earlier buttons so that a repeated call does not duplicate the list.
                activity.modeGroup.removeAllViews();
                JSONArray voices = (JSONArray) arg;
                // An empty saved id makes the first entry the default.
                String saved = VoicePrefs.prefs(activity).getString("voice", "");
                int defaultId = -1;
                // At density 2.0, 6 dp is 12 px.
                int dp6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
                for (int i = 0; i < voices.length(); i++) {
                    JSONObject v = voices.optJSONObject(i);
                    // Entries that are not objects are skipped, but i still counts them. The
                    // first-entry default therefore applies only when entry 0 is an object.
                    if (v == null) continue;
                    // The name falls back to the id when missing.
                    String id = v.optString("id"), name = v.optString("name", id);
                    RadioButton rb = new RadioButton(activity);
                    rb.setId(View.generateViewId());
                    rb.setText(name);
                    rb.setTextSize(15f);
                    rb.setTextColor(activity.getColor(R.color.ink));
                    // Minimum touch height of 44 dp; at density 2.0 that is 88 px.
                    rb.setMinHeight((int) (44 * activity.getResources().getDisplayMetrics().density));
                    rb.setPadding(dp6, 0, 0, 0);
                    rb.setButtonTintList(ColorStateList.valueOf(activity.getColor(R.color.brand)));
                    // The tag carries id and name so a later selection can save both.
                    rb.setTag(new String[]{id, name});
                    activity.modeGroup.addView(rb);
                    // If several entries share the saved id, the last one wins.
                    if (id.equals(saved) || (saved.isEmpty() && i == 0)) defaultId = rb.getId();
                }
                // The default is checked before the listener is attached, so it does not fire
                // VoiceRadioListener.
                if (defaultId != -1) activity.modeGroup.check(defaultId);
                activity.modeGroup.setOnCheckedChangeListener(new VoiceRadioListener(activity));
                RadioButton checked = activity.modeGroup.findViewById(defaultId);
                // Writes the default only when no voice or no voice name is stored, so an existing
                // choice is kept.
                if (checked != null && (saved.isEmpty() || VoicePrefs.prefs(activity).getString("voice_name", "").isEmpty())) {
                    String[] v = (String[]) checked.getTag();
                    VoicePrefs.saveVoice(activity, v[0], v[1]);
                }
                // The count includes skipped non-object entries.
                activity.footerView.setText(voices.length() == 0
                    ? "Máy chủ chưa có giọng thương mại."
                    : voices.length() + " giọng – chọn giọng cho bong bóng đọc nhanh.");
                return;
            }
            case 3: {
                // Chỉ đẩy câu kế khi mã câu thuộc phiên hiện tại.
                SpeechPlayer sp = ((UtteranceListener) target).session;
                // For generation 3 the prefix is "pne-3-". The trailing dash keeps ids of
                // generation 31 from matching. Ids from older sessions, or any id while the player
                // is not playing, are ignored.
                String prefix = "pne-" + sp.generation + "-";
                if (((String) arg).startsWith(prefix) && sp.state == SpeechPlayer.PLAYING) sp.advance();
                return;
            }
            default: {
                RuntimeHelper um = (RuntimeHelper) target;
                ((AlertDialog) arg).dismiss();
                um.showErrorDialog("Tải bản cập nhật không thành công",
                    "Vui lòng kiểm tra kết nối rồi thử lại.");
                return;
            }
        }
    }
}
