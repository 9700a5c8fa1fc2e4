package api;

// Turns an event's payload into the bytes that are stored.
public interface Transformer {
    Object apply(Object value);
}
