/*
 * Provides a Quick Settings tile that shows whether the reading bubble is up and toggles it on
 * click. When the reader service is not running, a click opens the setup screen instead. Every
 * state change ends in refreshTile, which reads PneReaderService.isBubbleReady.
 */
package vn.zenrivex.voice;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class ReaderTileService extends TileService {

    // ===== Tile helpers =====
    public static void requestListening(PneReaderService service) {
        // Any failure is swallowed, leaving the tile as it was until the system next starts
        // listening.
        try {
            TileService.requestListeningState(service,
                    new ComponentName(service, ReaderTileService.class));
        } catch (Exception ignored) {}
    }

    @Override
    public final void onStartListening() {
        refreshTile();
    }

    @Override
    public final void onClick() {
        if (PneReaderService.instance == null) {
            // Dịch vụ chưa chạy → mở màn hình thiết lập
            Intent intent = new Intent(this, ReaderSetupActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 34 and later get the PendingIntent overload. Older releases use the Intent
            // overload, which is the only one they have.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // API 34
                startActivityAndCollapse(PendingIntent.getActivity(this, 1, intent,
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                startActivityAndCollapse(intent);
            }
            return;
        }
        // The tile inverts the current bubble readiness rather than reading its own tile state, so
        // the two cannot drift apart.
        boolean nowOn = !PneReaderService.isBubbleReady();
        PneReaderService.setBubbleEnabled(this, nowOn);
        refreshTile();
    }

    // ===== Internal =====
    public final void refreshTile() {
        Tile tile = getQsTile();
        // No tile is available while the service is not bound to one.
        if (tile == null) return;
        boolean on = PneReaderService.isBubbleReady();
        tile.setState(on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.app_name));
        // Tile subtitles exist only from API 29, so older releases show just the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API 29
            tile.setSubtitle(on ? "Đang bật" : "Đã đóng");
        }
        tile.updateTile();
    }
}
