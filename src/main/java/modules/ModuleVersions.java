/*
 * Reports a module's remote and local version numbers for a given context.
 */
package modules;

import android.content.Context;

public interface ModuleVersions {
    int getRemoteVersion(Context context, String moduleId, boolean update);

    int getLocalVersion(Context context, String moduleId);
}
