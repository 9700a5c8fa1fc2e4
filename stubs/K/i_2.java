// Stand-in for Play services' main-thread executor (obfuscated K.i_2): posts each job to the main looper.
package K;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class i_2 implements Executor {
    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
