// Stand-in for ML Kit's MlKitException (obfuscated A0.a_2): an error message; the ML Kit code given
// with it (3 invalid argument, 13 internal, 14 unavailable) is read by nobody here.
package A0;

public final class a_2 extends Exception {
    public a_2(String message, int code) {
        super(message);
    }
}
