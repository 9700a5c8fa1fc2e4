package vn.zenrivex.voice;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Learned reading data of one app, stored by VoicePrefs.saveLearned under the package name. */
public final class LearnedStats {
    /** Package name, the preference key. */
    public String packageName;
    /** Header/footer key to the number of distinct screens it was seen on ("c"). */
    public JSONObject counts;
    /** Hashes of the recently read screens, at most 12 ("s"). */
    public JSONArray history;
    /** Reads that needed OCR ("o"). */
    public int ocrReads;
    /** Reads where the accessibility text was enough ("a"). */
    public int treeReads;
    /** Plain full-screen reads ("r"). */
    public int screenReads;

    public LearnedStats(String packageName, JSONObject counts, JSONArray history, int ocrReads, int treeReads, int screenReads) {
        this.packageName = packageName;
        this.counts = counts;
        this.history = history;
        this.ocrReads = ocrReads;
        this.treeReads = treeReads;
        this.screenReads = screenReads;
    }

    /** Parses a stored entry; bad or missing JSON gives empty data. */
    public static LearnedStats parse(String packageName, String json) {
        try {
            JSONObject o = new JSONObject(json);
            JSONObject counts = o.optJSONObject("c");
            JSONArray history = o.optJSONArray("s");
            return new LearnedStats(packageName, counts == null ? new JSONObject() : counts,
                    history == null ? new JSONArray() : history,
                    o.optInt("o"), o.optInt("a"), o.optInt("r"));
        } catch (Exception ex) {
            return new LearnedStats(packageName, new JSONObject(), new JSONArray(), 0, 0, 0);
        }
    }

    /** Keys seen on at least three different screens are app chrome and are skipped. */
    public HashSet<String> skipKeys() {
        HashSet<String> keys = new HashSet<>();
        Iterator<String> it = counts.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (counts.optInt(key) >= 3) keys.add(key);
        }
        return keys;
    }
}
