/*
 * Builds and refreshes the setup screen for the reading bubble. onCreate fills the numbered hint
 * list, speed slider, option checkboxes, token field and update button, and routes each click
 * through a listener whose kind number selects the action. onResume updates the permission and
 * bubble status and the learned-app summary, resumes a pending update install, starts background
 * SetupTask runs and posts a delayed one on the main thread. describeLicense turns a license JSON
 * object into one status sentence.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import app.transport.RuntimeHelper;

public class ReaderSetupActivity extends Activity {
    /**
     * Bound to the main looper, so tasks posted here, such as the delayed SetupTask kind 0 from
     * onResume, can touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextView trialStatusView;
    public TextView permissionHintView;
    public TextView permissionStateView;
    public TextView shortcutView;
    public TextView learnedStatsView;
    public TextView speedView;
    public TextView footerView;
    public RadioGroup modeGroup;
    public Button actionButton;
    /**
     * Its secondary field holds a downloaded APK whose install is waiting for permission, and
     * onResume checks it.
     */
    public RuntimeHelper updateInstaller;
    /**
     * While this stays false, every onResume starts SetupTask kind 3 on a new thread.
     */
    public boolean voicesLoaded;

    // ===== Lifecycle =====
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_setup);
        updateInstaller = new RuntimeHelper(this);

        trialStatusView = findViewById(R.id.trialStatusView);
        permissionHintView = findViewById(R.id.permissionHintView);
        permissionStateView = findViewById(R.id.permissionStateView);
        actionButton = findViewById(R.id.actionButton);
        shortcutView = findViewById(R.id.shortcutView);
        learnedStatsView = findViewById(R.id.learnedStatsView);
        speedView = findViewById(R.id.speedValueView);
        footerView = findViewById(R.id.footerView);
        modeGroup = findViewById(R.id.modeGroup);

        // One listener class serves several buttons, and the kind number (0 to 5 here) tells it
        // which action to take.
        findViewById(R.id.backButton).setOnClickListener(new SetupClickListener(this, 0));
        actionButton.setOnClickListener(new SetupClickListener(this, 1));
        findViewById(R.id.accessibilityButton).setOnClickListener(new SetupClickListener(this, 2));
        findViewById(R.id.notificationButton).setOnClickListener(new SetupClickListener(this, 3));
        // The notification hint and button are shown only on API 33 (TIRAMISU) and later, where
        // posting notifications needs a runtime permission.
        boolean notificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        findViewById(R.id.notificationHint).setVisibility(notificationPermission ? View.VISIBLE : View.GONE);
        findViewById(R.id.notificationButton).setVisibility(notificationPermission ? View.VISIBLE : View.GONE);

        LinearLayout hints = findViewById(R.id.hintsList);
        String[] hintItems = {
                "Chạm bong bóng: đọc ngay chữ trên màn hình đang mở – ứng dụng, trang web, tệp Word, PDF, PowerPoint.",
                "Đang đọc, chạm bong bóng để tạm dừng; chạm lần nữa để đọc tiếp.",
                "Chạm giữ bong bóng để mở menu: Đọc cả bài (tự cuộn), Chọn vùng, Tốc độ, Cài đặt, Đóng.",
                "Kéo bong bóng xuống nút ✕ ở đáy màn hình để đóng nhanh khi không cần thường trực."
        };
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each row is inflated without attaching (false) and then added by hand, numbered from 1
        // in list order.
        for (int i = 0; i < hintItems.length; i++) {
            View row = inflater.inflate(R.layout.item_help_line, hints, false);
            ((TextView) row.findViewById(R.id.hintNumber)).setText(String.valueOf(i + 1));
            ((TextView) row.findViewById(R.id.hintText)).setText(hintItems[i]);
            hints.addView(row);
        }

        SeekBar speed = findViewById(R.id.speedSeek);
        // Progress is (speed − 0.6) × 10, rounded, so each slider step is 0.1. For example, speed
        // 1.0 gives progress 4 and speed 0.6 gives 0.
        speed.setProgress(Math.round((VoicePrefs.getSpeed(this) - 0.6f) * 10f));
        speedView.setText(FloatingBubbleManager.formatSpeed(VoicePrefs.getSpeed(this)));
        speed.setOnSeekBarChangeListener(new SpeedSeekListener(this));

        // Each checkbox starts from its stored boolean in the "pne_voice" preferences, defaulting
        // to true when absent, and its listener gets the same key.
        bindOption(R.id.autoScrollSwitch, "main_only", getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("main_only", true));
        bindOption(R.id.ocrSwitch, "ocr", getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("ocr", true));
        bindOption(R.id.sourceSwitch, "source", getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("source", true));
        bindOption(R.id.networkVoiceSwitch, "offline_voice", getSharedPreferences("pne_voice", MODE_PRIVATE).getBoolean("offline_voice", true));
        // Below API 30 (R) the OCR switch is disabled and its explanatory hint is made visible.
        // The switch stays visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            findViewById(R.id.ocrSwitch).setEnabled(false);
            findViewById(R.id.ocrHintView).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.findVoiceButton).setOnClickListener(new SetupClickListener(this, 4));

        EditText tokenInput = findViewById(R.id.tokenInput);
        // The field is prefilled with the saved "token" value, or empty if none. ViewClickListener
        // kind 1 gets the field itself so it can read whatever is typed at click time.
        tokenInput.setText(VoicePrefs.prefs(this).getString("token", ""));
        findViewById(R.id.activateTokenButton).setOnClickListener(new ViewClickListener(1, this, tokenInput));

        Button updateButton = findViewById(R.id.updateButton);
        updateButton.setText("PNe Voice 3.0.2 · Kiểm tra cập nhật");
        updateButton.setOnClickListener(new SetupClickListener(this, 5));
    }

    // ===== onResume =====
    @Override
    public final void onResume() {
        super.onResume();
        // Both are rebuilt on every resume so the screen reflects changes made while away, such as
        // enabling the service in Accessibility settings.
        refreshPermissionState();
        refreshLearnedStats();
        // Tiếp tục cài bản cập nhật đang chờ quyền cài ứng dụng.
        RuntimeHelper installer = updateInstaller;
        // A pending install resumes only once installs are allowed. Before API 26 there is no
        // per-app grant, so it always resumes. secondary is cleared before showInstallPrompt so a later
        // resume cannot start the same install again.
        if (installer.secondary != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ((Activity) installer.owner).getPackageManager().canRequestPackageInstalls())) {
            File apk = (File) installer.secondary;
            installer.secondary = null;
            installer.showInstallPrompt(apk);
        }
        // Task 3 runs in the background only while voicesLoaded is false. Task 1 runs in the
        // background on every resume.
        if (!voicesLoaded) new Thread(new SetupTask(this, 3)).start();
        new Thread(new SetupTask(this, 1)).start();
        // SetupTask kind 0 runs on the main thread 600 ms after resume. It runs independently of
        // the two background threads started just above.
        mainHandler.postDelayed(new SetupTask(this, 0), 600);
    }

    // ===== Permission & Stats =====
    public final void refreshPermissionState() {
        // The service only counts as enabled when the system setting is on and a live service
        // instance exists.
        boolean enabled = PneReaderService.isServiceEnabled(this)
                && PneReaderService.instance != null;
        boolean ready = enabled && PneReaderService.isBubbleReady();

        // There are three states: not enabled, enabled with the bubble showing, and enabled with
        // the bubble closed. The action button's text and background follow the state, shown in
        // red only while the bubble is up.
        styleStatus(permissionStateView, enabled ? "Đã cấp" : "Chưa cấp", enabled);
        if (!enabled) {
            styleStatus(trialStatusView, "Chưa cấp quyền", false);
            permissionHintView.setText("Cấp quyền Trợ năng một lần để PNe Voice đọc được chữ trên màn hình của các ứng dụng khác.");
            actionButton.setText("Cấp quyền Trợ năng");
            actionButton.setBackgroundResource(R.drawable.bg_button_primary);
        } else if (ready) {
            styleStatus(trialStatusView, "Đang bật", true);
            permissionHintView.setText("Bong bóng đang nổi trên màn hình. Mở ứng dụng, trang web hoặc tệp cần nghe rồi chạm vào bong bóng.");
            actionButton.setText("Đóng bong bóng");
            actionButton.setBackgroundResource(R.drawable.bg_button_danger);
        } else {
            styleStatus(trialStatusView, "Đã đóng", false);
            permissionHintView.setText("Bong bóng đang đóng, không chạy thường trực. Bấm nút dưới đây khi cần đọc nhanh.");
            actionButton.setText("Bật bong bóng đọc nhanh");
            actionButton.setBackgroundResource(R.drawable.bg_button_primary);
        }
    }

    /**
     * When active is true, the active background and text color are used; otherwise the ready pair
     * is used.
     */
    public final void styleStatus(TextView view, String text, boolean active) {
        view.setText(text);
        view.setBackgroundResource(active ? R.drawable.bg_status_active : R.drawable.bg_status_ready);
        view.setTextColor(getColor(active ? R.color.status_active_text : R.color.status_ready_text));
    }

    public final void refreshLearnedStats() {
        // Each entry in "pne_voice_learn" is keyed by package name, and its value's string form is
        // parsed by LearnedStats.
        SharedPreferences store = getApplicationContext().getSharedPreferences("pne_voice_learn", MODE_PRIVATE);
        int apps = 0;
        int chrome = 0;
        for (Map.Entry<String, ?> row : store.getAll().entrySet()) {
            String packageName = row.getKey();
            LearnedStats learning = LearnedStats.parse(packageName, String.valueOf(row.getValue()));
            int ignored = learning.skipKeys().size();
            // An app is counted if it has at least one skip key, or if it was read by OCR at least
            // twice and more often than from the view tree. For example, ocrReads 3 and treeReads
            // 1 with no skip keys is counted, but 3 and 3 is not.
            if (ignored <= 0 && (learning.ocrReads < 2 || learning.ocrReads <= learning.treeReads)) continue;
            apps++;
            // This total covers only the apps counted above.
            chrome += ignored;
        }
        // The generic explanation is shown until at least one app has been counted.
        learnedStatsView.setText(apps == 0
                ? "Bong bóng tự học giao diện từng ứng dụng sau vài lần đọc: bỏ qua tên tab, menu, nút bấm lặp lại và nhớ ứng dụng nào cần OCR. Dữ liệu học chỉ lưu trên máy này."
                : "Đã học giao diện " + apps + " ứng dụng (" + chrome + " mục khung giao diện được tự bỏ qua). Dữ liệu học chỉ lưu trên máy này, không lưu nội dung đã đọc.");
    }

    // ===== Trợ năng =====
    public final void openAccessibilitySettings() {
        // The "bubble" flag is set before the dialog appears, so it is already on even if the user
        // cancels. Only the positive button, through DialogClickListener kind 1, acts further.
        VoicePrefs.putFlag(this, "bubble", true);
        new AlertDialog.Builder(this)
                .setTitle("Bật quyền Trợ năng")
                .setMessage("Ở màn hình tiếp theo: chọn “Ứng dụng đã cài đặt” (hoặc “Dịch vụ đã tải xuống”) → “PNe Voice – Đọc nhanh màn hình” → bật công tắc → Cho phép.\n\nXong bấm Quay lại, bong bóng sẽ tự hiện.")
                .setPositiveButton("Mở cài đặt", new DialogClickListener(1, this))
                .setNegativeButton("Hủy", null)
                .show();
    }

    // ===== Trial / License =====
    public static String describeLicense(JSONObject state) {
        // The edition comes from "mode", falls back to "edition", and is empty when neither
        // exists.
        String edition = state.optString("mode", state.optString("edition", ""));
        String until = "";
        // The first key in this order with a value that is neither empty nor the literal "null"
        // wins. optString can render a JSON null as "null".
        for (String key : new String[]{"expires_at", "expires", "until", "end", "trial_end"}) {
            String value = state.optString(key, "");
            if (!value.isEmpty() && !"null".equals(value)) {
                until = value;
                break;
            }
        }
        // The count is read from "days_left", then "remaining_days". A result of -1 means neither
        // was given and no day count is shown.
        int daysLeft = state.optInt("days_left", state.optInt("remaining_days", -1));
        String shortDate = "";
        // A value starting yyyy-mm-dd is rearranged to dd/mm/yyyy by fixed character positions,
        // and anything after the date part is ignored.
        if (until.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            shortDate = until.substring(8, 10) + "/" + until.substring(5, 7) + "/" + until.substring(0, 4);
        } else if (until.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            shortDate = until;
        }

        StringBuilder message = new StringBuilder();
        // "trial" is checked first, so an edition containing both "trial" and "paid" reads as
        // trial. Unmatched or empty editions get the neutral wording.
        if (edition.contains("trial")) message.append("Bản dùng thử");
        else if (edition.contains("token") || edition.contains("active") || edition.contains("paid") || edition.contains("license"))
            message.append("Đã kích hoạt token");
        else message.append("Đang dùng được");
        if (daysLeft >= 0) message.append(" – còn ").append(daysLeft).append(" ngày");
        // With a day count, the date goes in parentheses, as " – còn 5 ngày (đến dd/mm/yyyy)".
        // Without one, the date follows a dash.
        if (!shortDate.isEmpty()) message.append(daysLeft >= 0 ? " (đến " : " – đến ").append(shortDate).append(daysLeft >= 0 ? ")" : "");
        message.append(". Bong bóng đọc dùng chung bản quyền với ứng dụng trên máy này.");
        return message.toString();
    }

    // ===== Helpers =====
    public final void bindOption(int id, String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(id);
        // The checked state is set before the listener is attached, so loading the initial value
        // never triggers a preference write.
        checkBox.setChecked(defaultValue);
        checkBox.setButtonTintList(ColorStateList.valueOf(getColor(R.color.brand_blue)));
        checkBox.setOnCheckedChangeListener(new PrefCheckListener(this, key));
    }
}
