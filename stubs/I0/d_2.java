// Stand-in for ML Kit's Text result (obfuscated I0.d_2): a holds its text blocks.
package I0;

import java.util.List;

public final class d_2 {
    public final List<E0.f_2> a;

    public d_2(List<E0.f_2> blocks) {
        this.a = blocks;
    }
}
