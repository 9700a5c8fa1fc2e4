// Stand-in for an ML Kit log event (obfuscated A.a_2): wraps the kind-9 payload holder.
package A;

import app.transport.RuntimeHelper;

public final class a_2 {
    public final RuntimeHelper a;

    public a_2(RuntimeHelper payload) {
        this.a = payload;
    }
}
