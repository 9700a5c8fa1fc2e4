/*
 * Robolectric tests drive the reader setup screen end to end. Each test launches the activity
 * through launch(), clicks its buttons or switches, and checks the visible text, saved
 * preferences, started intents or the latest dialog. Dialogs are answered with confirm(), which
 * presses the positive button and drains the main looper so the click's posted work runs before
 * the assertions. Tests that need the licence line, voice list or update check start the voice
 * server stub and poll with the shared await helper. stopService() runs after every test and tears
 * down any reader service instance and the stub, so state does not leak into the next test.
 */
package vn.zenrivex.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.zenrivex.voice.MainActivityTest.await;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.VoiceServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReaderSetupActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly by the tests to confirm what the screen saved, without going through its
     * views.
     */
    final SharedPreferences prefs = VoicePrefs.prefs(app);

    @After
    public void stopService() {
        // The reader service keeps a static instance once connected; destroying it here keeps a
        // later test from inheriting the bubble or service state this one set up.
        if (PneReaderService.instance != null) PneReaderService.instance.onDestroy();
        VoiceServerStub.stop();
    }

    /**
     * setup() runs create, start and resume, so views are populated before a test touches them.
     */
    static ReaderSetupActivity launch() {
        return Robolectric.buildActivity(ReaderSetupActivity.class).setup().get();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String title() {
        // String.valueOf turns a null title into the text "null" instead of failing on a null
        // CharSequence.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted, so callers can assert right after
        // confirming.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionAndBubbleDriveStateAndActionButton() {
        ReaderSetupActivity a = launch();
        // Before the service is connected, both lines report no permission and the action button
        // opens the enable-permission dialog.
        assertEquals("Chưa cấp", text(a.permissionStateView));
        assertEquals("Chưa cấp quyền", text(a.trialStatusView));
        a.actionButton.performClick();
        assertEquals("Bật quyền Trợ năng", title());
        MainActivityTest.connectService();
        // The main looper is advanced 600 ms so any delayed work posted after the connection has
        // run before the status is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Đang bật", text(a.trialStatusView));
        // With the service on, the first click closes it and relabels the button to turning the
        // bubble on; a further click readies the bubble and moves the task to the back.
        a.actionButton.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Đã đóng", text(a.trialStatusView));
        assertEquals("Bật bong bóng đọc nhanh", text(a.actionButton));
        a.actionButton.performClick();
        assertTrue(PneReaderService.isBubbleReady());
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void settingsButtonsOpenTheirSettings() {
        ReaderSetupActivity a = launch();
        // The notification hint starts visible; its button opens this app's own settings page,
        // shown by the package: data URI.
        assertEquals(View.VISIBLE, a.findViewById(R.id.notificationHint).getVisibility());
        a.findViewById(R.id.notificationButton).performClick();
        assertEquals("package:vn.zenrivex.voice", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.accessibilityButton).performClick();
        // The accessibility button asks first; only after confirming does it open system
        // accessibility settings and store the bubble flag as true.
        confirm();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("bubble", false));
    }

    @Test
    public void fourNumberedHints() {
        // Exactly four hint rows are inflated, numbered 1 to 4 in order.
        LinearLayout hints = launch().findViewById(R.id.hintsList);
        assertEquals(4, hints.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i + 1), text(hints.getChildAt(i).findViewById(R.id.hintNumber)));
        }
    }

    @Test
    public void speedBarShowsAndSavesSpeed() {
        // A stored speed of 1.5 shows as progress 9; one DPAD_RIGHT press must save 1.6 and
        // relabel the speed text with the formatter the bubble uses.
        prefs.edit().putFloat("speed", 1.5f).apply();
        ReaderSetupActivity a = launch();
        SeekBar bar = a.findViewById(R.id.speedSeek);
        assertEquals(9, bar.getProgress());
        assertEquals(FloatingBubbleManager.formatSpeed(1.5f), text(a.speedView));
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1.6f, VoicePrefs.getSpeed(app), 0.001f);
        assertEquals(FloatingBubbleManager.formatSpeed(1.6f), text(a.speedView));
    }

    @Test
    public void optionsShowAndSaveTheirKeys() {
        // Only the OCR flag starts off, so every switch but index 1 starts checked; each stored
        // value is read with a default opposite to the expected one, so a key that was never
        // written fails.
        VoicePrefs.putFlag(app, "ocr", false);
        ReaderSetupActivity a = launch();
        // Switch ids and preference keys are paired by index.
        int[] ids = {R.id.autoScrollSwitch, R.id.ocrSwitch, R.id.sourceSwitch, R.id.networkVoiceSwitch};
        String[] keys = {"main_only", "ocr", "source", "offline_voice"};
        for (int i = 0; i < 4; i++) {
            CheckBox box = a.findViewById(ids[i]);
            assertEquals(i != 1, box.isChecked());
            box.performClick();
            assertEquals(i == 1, prefs.getBoolean(keys[i], i != 1));
        }
    }

    @Test
    public void clearingLearnedDataAsksFirst() {
        // Learned data lives in its own preference file, here holding one entry under a
        // package-style key.
        SharedPreferences learned = app.getSharedPreferences("pne_voice_learn", 0);
        learned.edit().putString("com.example.news", "{}").apply();
        ReaderSetupActivity a = launch();
        a.findViewById(R.id.findVoiceButton).performClick();
        assertEquals("Xóa dữ liệu đã học?", title());
        // The entry survives until the dialog is accepted, showing the button only asks first.
        assertEquals(1, learned.getAll().size());
        confirm();
        assertTrue(learned.getAll().isEmpty());
        assertTrue(text(a.learnedStatsView).startsWith("Bong bóng tự học"));
    }

    @Test
    public void tokenActivationSavesOnlyValidTokens() {
        ReaderSetupActivity a = launch();
        EditText input = a.findViewById(R.id.tokenInput);
        // A token containing a space and '!' is rejected with a toast and nothing is saved;
        // surrounding spaces on a valid token are trimmed before saving.
        input.setText("bad token!");
        a.findViewById(R.id.activateTokenButton).performClick();
        assertEquals("Token không hợp lệ", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("token", ""));
        input.setText(" tok_12345678 ");
        a.findViewById(R.id.activateTokenButton).performClick();
        assertEquals("tok_12345678", prefs.getString("token", ""));
    }

    @Test
    public void licenceLineShowsRefusalOrOffline() throws Exception {
        VoiceServerStub.start();
        ActivityController<ReaderSetupActivity> c = Robolectric.buildActivity(ReaderSetupActivity.class).setup();
        TextView line = c.get().shortcutView;
        // With the stub running, the licence line first shows the trial-expired refusal, drawn in
        // the ready-status colour.
        await(() -> text(line).startsWith("Đã hết thời gian dùng thử. Bấm “Nhập token”"));
        assertEquals(app.getColor(R.color.status_ready_text), line.getCurrentTextColor());
        ((EditText) c.get().findViewById(R.id.tokenInput)).setText("tok_12345678");
        // A token the stub rejects replaces the line with the invalid-or-expired message.
        c.get().findViewById(R.id.activateTokenButton).performClick();
        await(() -> text(line).startsWith("Token không hợp lệ hoặc đã hết hạn"));
        VoiceServerStub.stop();
        // Cycling pause and resume re-runs the licence check, which now cannot reach the server
        // and shows the needs-Internet text.
        c.pause().resume();
        await(() -> text(line).equals("Chưa kiểm tra được (cần Internet)."));
    }

    @Test
    public void describeLicenseWordsTheStates() throws Exception {
        String tail = ". Bong bóng đọc dùng chung bản quyền với ứng dụng trên máy này.";
        // Three field spellings are read: mode/days_left/expires_at, edition/until and
        // remaining_days/end. An ISO date such as 2026-12-31T00:00:00Z prints as 31/12/2026, a
        // plain until string passes through, an unparseable end is dropped while 0 days still
        // prints, and every result ends with the shared tail.
        assertEquals("Bản dùng thử – còn 5 ngày (đến 31/12/2026)" + tail, ReaderSetupActivity.describeLicense(
                new JSONObject().put("mode", "trial").put("days_left", 5).put("expires_at", "2026-12-31T00:00:00Z")));
        assertEquals("Đã kích hoạt token – đến 1/2/2027" + tail, ReaderSetupActivity.describeLicense(
                new JSONObject().put("edition", "paid").put("until", "1/2/2027")));
        assertEquals("Đang dùng được – còn 0 ngày" + tail, ReaderSetupActivity.describeLicense(
                new JSONObject().put("remaining_days", 0).put("end", "soon")));
    }

    @Test
    public void voiceListFillsChecksAndSaves() throws Exception {
        VoiceServerStub.start();
        ReaderSetupActivity a = launch();
        // voicesLoaded turns true once the list fetch finishes; the stub offers three voices and,
        // with none saved, the first radio button is checked and its id stored.
        await(() -> a.voicesLoaded);
        assertEquals("3 giọng – chọn giọng cho bong bóng đọc nhanh.", text(a.footerView));
        assertEquals(a.modeGroup.getChildAt(0).getId(), a.modeGroup.getCheckedRadioButtonId());
        assertEquals("vi-north-female", prefs.getString("voice", ""));
        ((RadioButton) a.modeGroup.getChildAt(2)).performClick();
        assertEquals("Miền Nam – Nữ", prefs.getString("voice_name", ""));
        ReaderSetupActivity again = launch();
        await(() -> again.voicesLoaded);
        assertEquals(again.modeGroup.getChildAt(2).getId(), again.modeGroup.getCheckedRadioButtonId());
        VoiceServerStub.stop();
        // With the stub stopped, a new launch reports that the voice list could not be loaded.
        ReaderSetupActivity offline = launch();
        await(() -> text(offline.footerView).startsWith("Chưa tải được danh sách giọng"));
    }

    @Test
    public void updateButtonRunsManualCheck() throws Exception {
        VoiceServerStub.start();
        // The manual check reaches the stub and shows a dialog whose title ends with the offered
        // version.
        launch().findViewById(R.id.updateButton).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(title().endsWith(" 3.0.3"));
    }
}
