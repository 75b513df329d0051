/*
 * Mutable holder for a role's id, name, level, VIP level and zone id and name, all kept as strings
 * with plain getters and setters.
 */
package com.renvidor.sdk.data.model;

public class RoleInfo {

    private String roleId;
    /**
     * Kept as text, so nothing here compares levels numerically.
     */
    private String roleLevel;
    private String roleName;
    private String roleVipLevel;
    private String zoneId;
    private String zoneName;

    /**
     * Leaves all six fields null until their setters run.
     */
    public RoleInfo() {
    }

    /**
     * Parameters run id, name, zone id, zone name, level, VIP level, not in field order; all are
     * Strings, so swapping two still compiles and silently stores them in the wrong fields.
     */
    public RoleInfo(String roleId, String roleName, String zoneId, String zoneName, String roleLevel,
                    String roleVipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
