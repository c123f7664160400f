package com.bytedance.ttgame.module.rn.api.model;

/**
 * The role the game reports: role id, server id and role name.
 */
public class GmUploadInfo {
    private final String roleId;
    private final String serverId;
    private final String roleName;

    public GmUploadInfo(String roleId, String serverId, String roleName) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleName = roleName;
    }

    /**
     * The getters keep their lowercase spelling: getRoleid and getRolename.
     */
    public String getRoleid() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRolename() {
        return roleName;
    }
}
