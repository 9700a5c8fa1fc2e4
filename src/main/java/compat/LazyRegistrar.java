package compat;

// A registrar found in the manifest, by class name; not loaded yet.
public final class LazyRegistrar {
    public final String className;

    public LazyRegistrar(int kind, String className) {
        this.className = className;
    }
}
