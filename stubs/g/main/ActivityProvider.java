// Stand-in for the SDK host's ActivityProvider: gives a bridge the activity it runs in.
package g.main;

import android.app.Activity;

public interface ActivityProvider {
    Activity getHostActivity();
}
