/*
 * Seven module role codes, 0 to 7 with 5 skipped, all within the three bits of the 0x07 role mask
 * in CoreBLETypes.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpModuleRole {
    NODE                (0),
    GATEWAY             (1),
    CONNECTABLE         (2),
    GATEWAY_BROADCASTER (3),
    BROADCASTER         (4),
    LEAF                (6),
    BEACON              (7);

    private int role;

    LmpModuleRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return this.role;
    }
}
