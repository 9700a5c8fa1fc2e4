// Stand-in for ML Kit's per-library event logger (obfuscated app.compat.O4). It sends nothing: the
// events are kept in a list on the device.
package app.compat;

import java.util.ArrayList;
import java.util.HashMap;

public final class O4 {
    /** Last time each event type was logged. */
    public final HashMap<l3, Long> i = new HashMap<>();
    /** Library name. */
    public final String g;
    /** The library's version label, looked up once. */
    public final r0.j_2 e = new r0.j_2();
    /** Events logged so far, each with its label. */
    public final ArrayList<Object[]> sent = new ArrayList<>();

    public O4() {
        this.g = "vision-common";
        e.e(Z.f_2.c.a(g));
    }
}
