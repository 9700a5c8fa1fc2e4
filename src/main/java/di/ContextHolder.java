/*
 * Holds an Android Context as its ready instance.
 */
package di;

import android.content.Context;

import inject.InstanceFactory;

public final class ContextHolder extends InstanceFactory {
    public ContextHolder(Context context) {
        super(context);
    }
}
