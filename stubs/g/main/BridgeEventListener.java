// Stand-in for the SDK host's BridgeEventListener: events a bridge sends out.
package g.main;

import java.util.HashMap;

public interface BridgeEventListener {
    void onEvent(String eventName, HashMap params);
}
