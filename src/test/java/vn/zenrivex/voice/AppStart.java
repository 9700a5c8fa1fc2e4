/*
 * The order matters here. The stub server starts first, and the accessibility setting is written
 * before the service connects. The setup screen gets real time plus a main looper idle before its
 * screenshot. save() renders any view off-screen at a fixed size.
 */
package vn.zenrivex.voice;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.VoiceServerStub;

/**
 * The README's start command: sets the app going as Android would (the accessibility service
 * enabled and connected, the tile bound, both screens launched) and saves a screenshot of each
 * screen and of the bubble under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        VoiceServerStub.start();
        // Writes this service's flattened component name into the enabled accessibility services
        // setting, as the system does when the user turns the service on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(RuntimeEnvironment.getApplication(), PneReaderService.class).flattenToString());
        PneReaderService service = Robolectric.buildService(PneReaderService.class).create().get();
        // buildService().create() does not connect the service, so onServiceConnected is called by
        // hand.
        service.onServiceConnected();
        ReaderTileService tile = Robolectric.buildService(ReaderTileService.class).create().get();
        tile.onStartListening();
        save(service.bubble.bubble, 56, 56, "bubble");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(main.getWindow().getDecorView(), 1080, 1920, "main");
        Activity setup = Robolectric.buildActivity(ReaderSetupActivity.class).setup().get();
        // This allows 1.5 s of real time for work running off the main thread, then 1 s of main
        // looper time for what it posted, before the setup screen is drawn.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(setup.getWindow().getDecorView(), 1080, 2400, "setup");
        VoiceServerStub.stop();
    }

    /**
     * Measures the view at exactly w by h, lays it out from the origin and draws it into an
     * ARGB_8888 bitmap saved as PNG. The folder comes from the buildDir system property, or target
     * if unset, and must already exist.
     */
    static void save(View view, int w, int h, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("buildDir", "target"), "screen-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }
}
