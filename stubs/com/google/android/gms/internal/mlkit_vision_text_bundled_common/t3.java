// Stand-in for ML Kit's internal transforming list t3 (random-access lists), used by
// app.compat.ListTransformer: u3's view, marked RandomAccess.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.List;
import java.util.RandomAccess;

import app.functions.ElementFunction;

public final class t3 extends u3 implements RandomAccess {
    public t3(List list, ElementFunction function) {
        super(list, function);
    }
}
