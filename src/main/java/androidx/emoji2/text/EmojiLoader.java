/*
 * Declares one operation that starts a load, given a callback for its result.
 */
package androidx.emoji2.text;

import compat.LoaderCallback;

public interface EmojiLoader {
    void load(LoaderCallback callback);
}
