// Stand-in for ML Kit's logged input-image details (obfuscated app.compat.g3), copied from the builder.
package app.compat;

import e.X0_2;

public final class g3 {
    public final long a;
    public final f3 b;
    public final a3 c;
    public final int d, e, f, g;

    public g3(X0_2 details) {
        a = details.a;
        b = details.b;
        c = details.c;
        d = details.d;
        e = details.e;
        f = details.f;
        g = details.g;
    }
}
