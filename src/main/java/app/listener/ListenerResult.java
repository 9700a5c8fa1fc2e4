/*
 * Holds an integer kind code together with an untyped result value.
 */
package app.listener;

public final class ListenerResult {
    public final int kind;
    public final Object value;

    public ListenerResult(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
