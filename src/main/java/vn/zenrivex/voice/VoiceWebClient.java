/*
 * Keeps MainActivity's WebView on its own web app and drives the overlay and loading views through
 * each page load. Only https links to webapp.example or its subdomains stay inside; every other
 * link goes to an external activity. After each page finishes, two injected scripts send blob: and
 * data: downloads and short localStorage entries to the PNeNative bridge.
 */
package vn.zenrivex.voice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class VoiceWebClient extends WebViewClient {
    public final MainActivity activity;
    public VoiceWebClient(MainActivity activity) { this.activity = activity; }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String host = uri.getHost() == null ? "" : uri.getHost();
        if ("https".equals(uri.getScheme())
                && (host.equals("webapp.example") || host.endsWith(".webapp.example"))) return false;
        // Returns true even when no app can open the link, so the WebView never loads it itself.
        try { activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (Exception ignored) {}
        return true;
    }

    /**
     * The blob script sets window.__pneBlob so it runs once per page, and delays revokeObjectURL
     * by 60 seconds so a blob can still be fetched after the page releases it.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.overlayView.setVisibility(View.GONE);
        // ready is set by a main-frame error, after which the loading view stays shown.
        if (!activity.ready) activity.loadingView.setVisibility(View.GONE);
        // Chặn các liên kết tải blob:/data: và gửi nội dung tệp về phía native để lưu.
        view.evaluateJavascript(
            "(function(){if(window.__pneBlob)return;window.__pneBlob=1;"
            + "var rv=URL.revokeObjectURL;URL.revokeObjectURL=function(u){setTimeout(function(){rv.call(URL,u)},60000)};"
            + "function grab(a){var h=a.getAttribute('href')||'';if(h.indexOf('blob:')!==0&&h.indexOf('data:')!==0)return false;"
            + "var n=a.getAttribute('download')||'acme-reader.mp3';fetch(h).then(function(r){return r.blob()}).then(function(b){"
            + "var f=new FileReader();f.onload=function(){PNeNative.save(f.result,n)};f.readAsDataURL(b)"
            + "}).catch(function(){PNeNative.toast('Không tải được tệp')});return true}"
            + "var oc=HTMLAnchorElement.prototype.click;HTMLAnchorElement.prototype.click=function(){"
            + "if(this.hasAttribute('download')&&grab(this))return;return oc.apply(this,arguments)};"
            + "document.addEventListener('click',function(e){var a=e.target&&e.target.closest&&e.target.closest('a[download]');"
            + "if(a&&grab(a)){e.preventDefault();e.stopPropagation()}},true);})();", null);
        // Gửi các mục localStorage ngắn (dưới 400 ký tự) về phía native.
        view.evaluateJavascript(
            "(function(){try{var o={};for(var i=0;i<localStorage.length;i++){"
            + "var k=localStorage.key(i);var v=String(localStorage.getItem(k)||'');"
            + "if(v.length<400)o[k]=v;}PNeNative.sync(JSON.stringify(o));}catch(e){}})();", null);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored; only a failed main page shows the loading view.
        if (request.isForMainFrame()) { activity.ready = true; activity.loadingView.setVisibility(View.VISIBLE); activity.overlayView.setVisibility(View.GONE); }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.overlayView.setVisibility(View.VISIBLE);
    }
}
