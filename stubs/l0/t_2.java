// Stand-in for ML Kit's LazyInstanceMap (obfuscated l0.t_2): makes one value per key on first use.
// Kind 1 keeps a logger per logging options, kind 2 an engine per recognizer options.
package l0;

import java.util.HashMap;

import app.compat.O4;

public final class t_2 {
    public final int kind;
    private final HashMap<Object, Object> values = new HashMap<>();

    public t_2(int kind) {
        this.kind = kind;
    }

    public synchronized Object b(Object key) {
        Object value = values.get(key);
        if (value == null) {
            value = kind == 1 ? new O4() : new K0.a_2((L0.a_2) key);
            values.put(key, value);
        }
        return value;
    }
}
