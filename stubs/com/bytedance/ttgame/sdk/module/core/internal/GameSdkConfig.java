// Stand-in for the SDK host's GameSdkConfig: the logged-in user and the game's role.
package com.bytedance.ttgame.sdk.module.core.internal;

public class GameSdkConfig {
    public static String roleId;
    public static String serverID;
    public static String roleName;
    /** Set by the host on login. */
    public static String uniqueId;

    public static String getUniqueId() {
        return uniqueId;
    }
}
