/*
 * Holds five strings that are set once in the constructor and read back through getters. There are
 * no setters, and nothing here checks the values.
 */
package vng.com.gtsdk.core.model;

/**
 * The player's details sent with the customer support page, so the case can be looked into.
 */
public class CustomerSupportInfo {
    private String roleName;
    private String level;
    private String guild;
    private String content;
    private String serverId;

    /**
     * Each argument is stored as given, so null or empty values pass through unchanged. level is a
     * string, not a number.
     */
    public CustomerSupportInfo(String roleName, String level, String guild, String content, String serverId) {
        this.roleName = roleName;
        this.level = level;
        this.guild = guild;
        this.content = content;
        this.serverId = serverId;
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

    public String getContent() {
        return content;
    }

    public String getServerId() {
        return serverId;
    }
}
