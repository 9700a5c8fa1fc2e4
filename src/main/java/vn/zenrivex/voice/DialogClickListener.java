package vn.zenrivex.voice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.transport.RuntimeHelper;

/**
 * Action 0 clears learned data, 1 opens accessibility settings, and any other value opens the
 * unknown-sources page for this package.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int action;

    public DialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.target;
        switch (action) {
            case 0:
                ReaderSetupActivity activity = (ReaderSetupActivity) obj;
                // Clears every entry in the learned-stats file, then refreshes the shown stats.
                activity.getApplicationContext().getSharedPreferences("pne_voice_learn", Context.MODE_PRIVATE).edit().clear().apply();
                activity.refreshLearnedStats();
                return;
            case 1:
                Context context = (ReaderSetupActivity) obj;
                try {
                    context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                    return;
                } catch (Exception e) {
                    // If opening accessibility settings throws, the general settings screen opens
                    // instead.
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                }
            default:
                RuntimeHelper rv = (RuntimeHelper) obj;
                Activity activity2 = (Activity) rv.owner;
                Uri parse = Uri.parse("package:" + activity2.getPackageName());
                // The package URI targets this app's own install-unknown-apps setting.
                activity2.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", parse));
                return;
        }
    }
}
