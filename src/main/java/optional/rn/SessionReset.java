package optional.rn;

/**
 * Forgets what belongs to the account: the scene caches, the game role and the KV config.
 */
public class SessionReset {
    public static void reset() {
        SceneManager.commonCache.clear();
        SceneManager.activityMap.clear();
        GameRoleConfig.roleId = null;
        GameRoleConfig.serverId = null;
        GameRoleConfig.roleName = null;
        // This also removes the success flag, so isReady turns false and the next request reloads
        // the config.
        SceneManager.prefs().edit().clear().apply();
    }
}
