// Stand-in for ML Kit's library version lookup (obfuscated Z.f_2). No version file is bundled here, so
// every library is "UNKNOWN", as ML Kit says when it finds none.
package Z;

public final class f_2 {
    public static final f_2 c = new f_2();

    public String a(String libraryName) {
        return "UNKNOWN";
    }
}
