/*
 * Has no setters, so every value comes from the parsed message. A key absent from it leaves its
 * field at 0 or null; roleId is a long.
 */
package com.pellalix.channelagent;

/**
 * The game's OnUserInfoGet message, parsed by gson.
 */
public class UserInfo {

    private String accountId;
    private int zoneId;
    private long roleId;
    private String roleName;
    private int roleLevel;

    public String getAccountId() {
        return accountId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
