package optional.rn;

import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

/**
 * The invitation that arrived through the invite deep link. The code stays pending (non-null)
 * until the server has bound it.
 */
public class InviteBinder {
    public static String hostOpenId;
    public static String hostServerId;
    public static String hostRoleId;
    public static String activityId;
    public static String pageId;
    public static String invitationCode;

    /** Keeps the code pending; prebind needs a user, bind a role too (retried when the game reports one). */
    public static void bind(String code) {
        // Stored first so the code stays pending when bind cannot go through yet and is retried
        // later.
        invitationCode = code;
        SceneManager.preBind(GameSdkConfig.getUniqueId());
        SceneManager.bind(GameSdkConfig.getUniqueId());
    }
}
