package app.compat;

import app.listener.ListenerResult;

public interface ResultCallback {
    void onResult(ListenerResult listenerResult);
}
