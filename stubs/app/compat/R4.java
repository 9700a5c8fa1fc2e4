// Stand-in for ML Kit's logger cache holder (obfuscated app.compat.R4): a keeps one logger per
// logging options.
package app.compat;

public final class R4 {
    public static l0.t_2 a;
}
