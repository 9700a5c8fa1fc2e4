package vn.zenrivex.voice;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/** Downloads started by the page: data: URLs are saved like the bridge's save, others go to the system. */
public final class DownloadStarter implements DownloadListener {
    public final MainActivity activity;

    public DownloadStarter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        MainActivity a = activity;
        if (url.startsWith("data:")) {
            // A data URL has no path to take a name from, so only the header and type name it.
            String name = URLUtil.guessFileName("", contentDisposition, mimetype);
            MainActivity.Bridge.invokeSave(a.new Bridge(), url, name);
            return;
        }
        try { a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); } catch (Exception ignored) {}
    }
}
