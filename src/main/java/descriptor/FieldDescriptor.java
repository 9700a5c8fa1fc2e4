/*
 * Holds a name and a property map as a value object whose equality and hash come from both fields.
 * Two static factories build either an instance with an immutable empty map or a ListenerResult
 * built from the name.
 */
package descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        // Stores the given map itself, so later changes to that map show through this object; a
        // null name or map makes equals, hashCode and toString throw.
        this.properties = properties;
    }

    public static app.listener.ListenerResult stringDescriptor(String name) {
        return new app.listener.ListenerResult(21, name);
    }

    public static FieldDescriptor emptyDescriptor(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor other = (FieldDescriptor) obj;
        return this.name.equals(other.name) && this.properties.equals(other.properties);
    }

    @Override
    public final int hashCode() {
        // Equal objects under equals get equal hashes, since both methods use exactly the same two
        // fields.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Shows only the map's values, not its keys.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
