package modules;

import android.content.Context;

public interface ModuleSelectionPolicy {
    SaveTokenClickListener selectModule(Context context, String moduleId, ModuleVersions versions);
}
