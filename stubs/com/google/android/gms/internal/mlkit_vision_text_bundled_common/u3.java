// Stand-in for ML Kit's internal transforming list u3 (sequential lists), used by
// app.compat.ListTransformer: a view that walks the list once, giving function(element).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

import app.functions.ElementFunction;

public final class u3 extends AbstractSequentialList {
    private final List list;
    private final ElementFunction function;

    public u3(List list, ElementFunction function) {
        this.list = list;
        this.function = function;
    }

    @Override
    public ListIterator listIterator(int index) {
        ListIterator source = this.list.listIterator(index);
        return new ListIterator() {
            public boolean hasNext() { return source.hasNext(); }
            public Object next() { return function.apply(source.next()); }
            public boolean hasPrevious() { return source.hasPrevious(); }
            public Object previous() { return function.apply(source.previous()); }
            public int nextIndex() { return source.nextIndex(); }
            public int previousIndex() { return source.previousIndex(); }
            public void remove() { source.remove(); }
            public void set(Object o) { throw new UnsupportedOperationException(); }
            public void add(Object o) { throw new UnsupportedOperationException(); }
        };
    }

    @Override
    public int size() {
        return this.list.size();
    }
}
