// Stand-in for ML Kit's MlKitException (obfuscated A0.a_2): an error message with an ML Kit code
// (3 invalid argument, 13 internal, 14 unavailable).
package A0;

public final class a_2 extends Exception {
    public final int a;

    public a_2(String message, int code) {
        super(message);
        this.a = code;
    }
}
