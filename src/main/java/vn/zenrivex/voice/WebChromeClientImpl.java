package vn.zenrivex.voice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Opens the system picker for the page's file inputs; MainActivity.onActivityResult answers. */
public final class WebChromeClientImpl extends WebChromeClient {
    public final MainActivity activity;

    public WebChromeClientImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
            FileChooserParams params) {
        MainActivity a = activity;
        // A picker that was never answered is closed first, or the WebView will not ask again.
        if (a.fileChooserCallback != null) a.fileChooserCallback.onReceiveValue(null);
        a.fileChooserCallback = callback;
        Intent intent = params.createIntent();
        if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            a.startActivityForResult(intent, 41);
        } catch (ActivityNotFoundException e) {
            // Returning false leaves the callback to the WebView.
            a.fileChooserCallback = null;
            return false;
        }
        return true;
    }
}
