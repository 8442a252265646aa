package vng.com.gtsdk.core.model;

/**
 * The player's role, sent with the game news page so it shows the news meant for that role.
 */
public class UserNotificationInfo {
    private String roleName;
    private String level;
    private String guild;
    private String serverId;
    private String roleId;

    public UserNotificationInfo(String roleName, String level, String guild, String serverId, String roleId) {
        this.roleName = roleName;
        this.level = level;
        this.guild = guild;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getGuild() {
        return guild;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
