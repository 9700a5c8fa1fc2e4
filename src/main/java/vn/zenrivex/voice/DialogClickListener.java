/*
 * Handles a dialog button press by running one of three actions chosen by the constructor's action
 * code, with target cast to a different type for each. Code 0 wipes the learned-layout store and
 * refreshes the setup screen's stats. Code 1 opens accessibility settings. Any other code opens
 * the unknown-sources permission screen for the owning activity's package.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.transport.RuntimeHelper;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int action;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                ReaderSetupActivity activity = (ReaderSetupActivity) target;
                // Clears every package's entry in the same preferences file that
                // VoicePrefs.saveLearned writes, not just one app's.
                activity.getApplicationContext().getSharedPreferences("pne_voice_learn", Context.MODE_PRIVATE).edit().clear().apply();
                activity.refreshLearnedStats();
                return;
            case 1:
                Context context = (ReaderSetupActivity) target;
                try {
                    context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    return;
                } catch (Exception e) {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    return;
                }
            default:
                // Here target must be a RuntimeHelper whose owner is an Activity, or these casts
                // throw ClassCastException.
                RuntimeHelper installer = (RuntimeHelper) target;
                Activity owner = (Activity) installer.owner;
                Uri packageUri = Uri.parse("package:" + owner.getPackageName());
                owner.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri));
                return;
        }
    }
}
