// Stand-in for ML Kit's input-image details builder (obfuscated e.X0_2): duration, source, format,
// byte size, width, height and rotation.
package e;

import app.compat.a3;
import app.compat.f3;

public final class X0_2 {
    public long a;
    public f3 b;
    public a3 c;
    public int d, e, f, g;
}
