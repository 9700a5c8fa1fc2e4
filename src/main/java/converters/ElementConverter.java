package converters;

import app.functions.ElementFunction;

// Passed to ListTransformer for a record's elements; it hands each element on unchanged.
public final class ElementConverter implements ElementFunction {
    public ElementConverter(int kind) {
    }

    @Override
    public Object apply(Object element) {
        return element;
    }
}
