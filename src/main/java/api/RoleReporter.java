/*
 * report sends the role, zone and level fields, all strings, through ApiClient.send. The current
 * user's userId and token are added to the request, and a refused call is only logged. The context
 * is not kept.
 */
package api;

import android.content.Context;

/**
 * Reports the game role of the logged-in user to the server; failures are only logged.
 */
public class RoleReporter {

    public RoleReporter(Context context) {
    }

    public void report(String roleId, String roleName, String zoneId, String zoneName, String level, String vipLevel) {
        ApiClient.send("role", "roleId", roleId, "roleName", roleName, "zoneId", zoneId,
                "zoneName", zoneName, "level", level, "vipLevel", vipLevel);
    }
}
