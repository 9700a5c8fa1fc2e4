// Stand-in for ML Kit's com.google.mlkit.common.internal.MlKitComponentDiscoveryService (not served
// by any registry here). VoiceClient.discoverRegistrars only names this class to read its
// manifest meta-data.
package com.google.mlkit.common.internal;

public class MlKitComponentDiscoveryService {
}
