package androidx.emoji2.text;

import compat.LoaderCallback;

public interface i_2 {
    void a(LoaderCallback callback);
}
