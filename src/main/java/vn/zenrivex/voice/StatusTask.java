package vn.zenrivex.voice;

import android.app.Activity;

import org.json.JSONObject;

import app.transport.RuntimeHelper;
import app.transport.VoiceClient;

/** Kind 1: reports an update outcome (tamper_alert / verified) to the voice server. */
public final class StatusTask implements Runnable {
    public final RuntimeHelper manager;
    public final String event;
    public final String version;
    public final String detail;

    public StatusTask(RuntimeHelper manager, String event, String version, String detail, int kind) {
        this.manager = manager;
        this.event = event;
        this.version = version;
        this.detail = detail;
    }

    @Override
    public final void run() {
        try {
            VoiceClient client = new VoiceClient((Activity) manager.owner, 4);
            JSONObject body = client.buildClientInfo();
            body.put("event", event).put("version", version).put("detail", detail);
            client.sendRequest("POST", "/api/v1/voice/event", body, null);
        } catch (Exception ignored) {
            // The report is best effort; the user has already been told.
        }
    }
}
