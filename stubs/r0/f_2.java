// Stand-in for Play services' TaskExecutors (obfuscated r0.f_2): a is the main-thread executor.
package r0;

public final class f_2 {
    public static final K.i_2 a = new K.i_2();
}
