// Stand-in for ML Kit's internal transforming list u3 (sequential lists), used by
// app.compat.ListTransformer: a view whose element i is function(list.get(i)).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.AbstractList;
import java.util.List;

import app.functions.ElementFunction;

public class u3 extends AbstractList {
    private final List list;
    private final ElementFunction function;

    public u3(List list, ElementFunction function) {
        this.list = list;
        this.function = function;
    }

    @Override
    public Object get(int index) {
        return this.function.apply(this.list.get(index));
    }

    @Override
    public int size() {
        return this.list.size();
    }
}
