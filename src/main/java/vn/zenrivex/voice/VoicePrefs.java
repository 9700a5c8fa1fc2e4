/*
 * Groups static helpers for the app's shared preferences file. They cover the per-install device
 * id, flags, the chosen voice and the speed. Learned reading stats are kept per package in a
 * separate preferences file.
 */
package vn.zenrivex.voice;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import org.json.JSONObject;

/** Tiny static SharedPreferences accessors shared by the service and the setup screen. */
public abstract class VoicePrefs {

    /** Stable per-install random id. */
    public static synchronized String deviceId(Context c) {
        SharedPreferences p = prefs(c);
        String id = p.getString("device_id", "");
        // Only 32 to 64 lowercase hex characters are accepted; a missing, empty or malformed value
        // is replaced.
        if (id.matches("[a-f0-9]{32,64}")) return id;
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        // A negative byte such as -1 prints as ff, so 16 bytes always give exactly 32 hex
        // characters.
        for (byte x : b) sb.append(String.format("%02x", x));
        id = sb.toString();
        p.edit().putString("device_id", id).apply();
        return id;
    }

    public static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences("pne_voice", Context.MODE_PRIVATE);
    }

   public static void saveLearned(Context c, LearnedStats stats) {
       // Learned stats live in their own preferences file under the key stats.packageName, separate from the
       // main prefs.
       SharedPreferences sp = c.getApplicationContext().getSharedPreferences("pne_voice_learn", Context.MODE_PRIVATE);
       // If building the JSON throws, "{}" is stored, which wipes this package's saved stats.
       String json = "{}";
       try {
           JSONObject o = new JSONObject();
           o.put("c", stats.counts);
           o.put("s", stats.history);
           o.put("o", stats.ocrReads);
           o.put("a", stats.treeReads);
           o.put("r", stats.screenReads);
           json = o.toString();
       } catch (Exception ignore) {
       }
       // Each package's stats overwrite only its own key.
       sp.edit().putString(stats.packageName, json).apply();
   }

    public static void putFlag(Context c, String key, boolean v) {
        prefs(c).edit().putBoolean(key, v).apply();
    }

    public static void saveVoice(Context c, String id, String name) {
        prefs(c).edit().putString("voice", id).putString("voice_name", name).apply();
    }

    public static float getSpeed(Context c) {
        // Returns 1.0 when no speed has been saved.
        return prefs(c).getFloat("speed", 1f);
    }
}
