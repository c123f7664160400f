package optional.rn;

/**
 * The game role last reported by the game; null until it reports one.
 */
public class GameRoleConfig {
    /**
     * Fields are set independently; callers should check each one for null.
     */
    public static String roleId;
    public static String serverId;
    public static String roleName;
}
