// Stand-in for ML Kit's recognition job for one image (obfuscated H0.c_2).
package H0;

import com.google.mlkit.vision.text.internal.zzn;

import java.util.concurrent.Callable;

public final class c_2 implements Callable<Object> {
    public final zzn a;
    public final G0.a_2 b;

    public c_2(zzn detector, G0.a_2 image) {
        this.a = detector;
        this.b = image;
    }

    @Override
    public Object call() throws Exception {
        return a.e.a(b);
    }
}
