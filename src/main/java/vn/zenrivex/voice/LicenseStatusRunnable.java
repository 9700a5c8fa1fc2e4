package vn.zenrivex.voice;

/** Shows the licence check's result on the setup screen. */
public final class LicenseStatusRunnable implements Runnable {
    public final ReaderSetupActivity activity;
    public final String message;
    public final boolean licensed;

    public LicenseStatusRunnable(ReaderSetupActivity activity, String message, boolean licensed) {
        this.activity = activity;
        this.message = message;
        this.licensed = licensed;
    }

    @Override
    public final void run() {
        // shortcutView, because refreshPermissionState rewrites trialStatusView.
        activity.styleStatus(activity.shortcutView, message, licensed);
    }
}
