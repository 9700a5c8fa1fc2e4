package typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cache.LruStore;
import callbacks.FontCallback;
import fonts.FontFamilyEntry;

// Loads typefaces from font resources and keeps the recent ones.
public final class TypefaceLoader {
    public static final LruStore cache = new LruStore(16);
    public static final TypefaceLoader impl = new TypefaceLoader();

    public static String cacheKey(Resources resources, int id, String path, int cookie, int style) {
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }

    /**
     * Loads a font file resource in the given style. The font is copied to a temporary file in the
     * cache directory first. Returns null when it cannot be read.
     */
    public Typeface createFromFile(Context context, Resources resources, int id, String path, int style) {
        File file = new File(context.getCacheDir(), ".font" + android.os.Process.myPid() + "-" + Thread.currentThread().getId() + "-");
        try (InputStream in = resources.openRawResource(id); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
        try {
            return Typeface.create(Typeface.createFromFile(file), style);
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    /**
     * Loads the family's font closest to the style (weight 400, or 700 when bold; then slant), caches it under
     * the family resource and reports it to the callback: success on the main looper, failure on
     * the calling thread.
     */
    public static Typeface createFromFamily(Context context, FontFamilyEntry family, Resources resources, int id, String path, int cookie, int style, FontCallback callback) {
        FontFamilyEntry.Font best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontFamilyEntry.Font font : family.fonts) {
            int score = Math.abs(font.weight - ((style & Typeface.BOLD) != 0 ? 700 : 400)) + (font.italic == ((style & Typeface.ITALIC) != 0) ? 0 : 1000);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        Typeface typeface = null;
        if (best != null) {
            Typeface loaded = impl.createFromFile(context, resources, best.resourceId, path, Typeface.NORMAL);
            if (loaded != null) {
                typeface = Typeface.create(loaded, style);
                cache.put(cacheKey(resources, id, path, cookie, style), typeface);
            }
        }
        if (typeface == null) {
            callback.onFailed();
            return null;
        }
        Typeface result = typeface;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRetrieved(result));
        return result;
    }
}
