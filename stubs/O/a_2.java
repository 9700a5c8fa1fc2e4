// Stand-in for ML Kit's send-one-event job (obfuscated O.a_2): records the event on its logger.
package O;

import app.compat.O4;

public final class a_2 implements Runnable {
    public final O4 a;
    public final A.a_2 b;
    public final String c;

    public a_2(O4 logger, A.a_2 event, String label) {
        this.a = logger;
        this.b = event;
        this.c = label;
    }

    @Override
    public void run() {
        synchronized (a.sent) {
            a.sent.add(new Object[]{b, c});
        }
    }
}
