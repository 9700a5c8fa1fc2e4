// Stand-in for ML Kit's TextRecognizerOptions (obfuscated L0.a_2); c is the default (Latin script),
// read here by Tesseract with Vietnamese and English data.
package L0;

public final class a_2 {
    public static final a_2 c = new a_2("vie+eng");
    public final String a;

    private a_2(String languages) {
        this.a = languages;
    }

    /** The library name its logger is kept under. */
    public String b() {
        return "play-services-mlkit-text-recognition";
    }
}
