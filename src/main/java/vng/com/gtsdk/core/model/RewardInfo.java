/*
 * Holds four strings that are fixed at construction and exposed by getters.
 */
package vng.com.gtsdk.core.model;

/**
 * The game's role that receives the pre-registration reward.
 */
public class RewardInfo {

    /**
     * These fields are package-private and have no setters, so only code in this package can
     * change them after construction.
     */
    String userID;
    String serverID;
    String roleID;
    String appTransID;

    public RewardInfo(String userID, String serverID, String roleID, String appTransID) {
        this.userID = userID;
        this.serverID = serverID;
        this.roleID = roleID;
        this.appTransID = appTransID;
    }

    public String getUserID() {
        return userID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getAppTransID() {
        return appTransID;
    }
}
