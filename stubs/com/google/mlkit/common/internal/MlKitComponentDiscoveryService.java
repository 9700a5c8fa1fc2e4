// Stand-in for ML Kit's com.google.mlkit.common.internal.MlKitComponentDiscoveryService (not served
// by any registry here). VoiceClient.discoverRegistrars only names this class to read its
// manifest meta-data.
package com.google.mlkit.common.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MlKitComponentDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
