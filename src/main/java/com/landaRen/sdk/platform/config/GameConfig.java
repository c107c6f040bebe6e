/*
 * Holds the settings the game hands the SDK (keys, combo id, device id) plus the player's server
 * and role. Each key field has a plain getter and setter and stays null until set. region and
 * roleId have no setters, so updateRoleInfo is the only way they change, and it sets both at once.
 */
package com.landaRen.sdk.platform.config;

/** What the game tells the SDK at init: its keys, the player's device and role. */
public class GameConfig {
    private String gameKey;
    private String appKey;
    private String comboId;
    private String bbsAuthKey;
    private String taptapClientId;
    private String deviceId;
    private String region;
    private String roleId;

    public String getGameKey() { return gameKey; }
    public void setGameKey(String gameKey) { this.gameKey = gameKey; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getComboId() { return comboId; }
    public void setComboId(String comboId) { this.comboId = comboId; }
    public String getBbsAuthKey() { return bbsAuthKey; }
    public void setBbsAuthKey(String bbsAuthKey) { this.bbsAuthKey = bbsAuthKey; }
    public String getTaptapClientId() { return taptapClientId; }
    public void setTaptapClientId(String taptapClientId) { this.taptapClientId = taptapClientId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getRegion() { return region; }
    public String getRoleId() { return roleId; }

    /** The player's server (region) and role, as the game sets them. */
    public void updateRoleInfo(String serverId, String roleId) {
        // serverId is stored as region, so getRegion returns whatever server id the game passed;
        // each call overwrites both values, even with null.
        this.region = serverId;
        this.roleId = roleId;
    }
}
