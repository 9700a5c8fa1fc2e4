package vn.zenrivex.voice;

import android.content.Intent;
import android.view.View;

/** Buttons of the main screen: 0 checks for updates, 1 turns the bubble on or off, 2 opens setup. */
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public ActionClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        switch (action) {
            case 0:
                new Thread(new UpdateCheckTask(a.updater, true)).start();
                break;
            case 1:
                // As on the setup screen, the bubble can only be toggled while the service runs.
                // Otherwise the setup screen leads to the permission.
                if (!PneReaderService.isServiceEnabled(a) || PneReaderService.instance == null) {
                    a.startActivity(new Intent(a, ReaderSetupActivity.class));
                } else {
                    PneReaderService.setBubbleEnabled(a, !PneReaderService.isBubbleReady());
                    a.handler.postDelayed(new DispatchRunnable(2, a), 300L);
                }
                break;
            default:
                a.startActivity(new Intent(a, ReaderSetupActivity.class));
                break;
        }
    }
}
