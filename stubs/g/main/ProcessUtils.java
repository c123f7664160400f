// Stand-in for the SDK host's ProcessUtils.
package g.main;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    /** The main process is the one named after the package. */
    public static boolean isInMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
