package androidx.emoji2.text;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Learned reading data of one app, stored by VoicePrefs.saveLearned under the package name. */
public final class n_2 {
    /** Package name, the preference key. */
    public Object d;
    /** Header/footer key to the number of distinct screens it was seen on ("c"). */
    public Object e;
    /** Hashes of the recently read screens, at most 12 ("s"). */
    public Object f;
    /** Reads that needed OCR ("o"). */
    public int a;
    /** Reads where the accessibility text was enough ("a"). */
    public int b;
    /** Plain full-screen reads ("r"). */
    public int c;

    public n_2(String pkg, JSONObject counts, JSONArray history, int a, int b, int c) {
        this.d = pkg;
        this.e = counts;
        this.f = history;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** Parses a stored entry; bad or missing JSON gives empty data. */
    public static n_2 c(String pkg, String json) {
        try {
            JSONObject o = new JSONObject(json);
            JSONObject counts = o.optJSONObject("c");
            JSONArray history = o.optJSONArray("s");
            return new n_2(pkg, counts == null ? new JSONObject() : counts,
                    history == null ? new JSONArray() : history,
                    o.optInt("o"), o.optInt("a"), o.optInt("r"));
        } catch (Exception ex) {
            return new n_2(pkg, new JSONObject(), new JSONArray(), 0, 0, 0);
        }
    }

    /** Keys seen on at least three different screens are app chrome and are skipped. */
    public HashSet<String> b() {
        HashSet<String> keys = new HashSet<>();
        JSONObject counts = (JSONObject) e;
        Iterator<String> it = counts.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (counts.optInt(key) >= 3) keys.add(key);
        }
        return keys;
    }
}
