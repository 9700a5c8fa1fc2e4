/*
 * Chooses a module for an id, consulting the given version source.
 */
package modules;

import android.content.Context;

public interface ModuleSelectionPolicy {
    SelectionResult selectModule(Context context, String moduleId, ModuleVersions versions);
}
