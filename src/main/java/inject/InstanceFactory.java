package inject;

// A factory node that holds a ready instance.
public class InstanceFactory implements Factory {
    public final Object instance;

    public InstanceFactory(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object create() {
        return this.instance;
    }
}
